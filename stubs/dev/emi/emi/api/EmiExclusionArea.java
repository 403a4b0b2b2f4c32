// Stand-in for EMI's dev.emi.emi.api.EmiExclusionArea: areas of a screen EMI keeps its overlay out of.
package dev.emi.emi.api;

import dev.emi.emi.api.widget.Bounds;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.Screen;

public interface EmiExclusionArea<T extends Screen> {
    void addExclusionArea(T screen, Consumer<Bounds> consumer);
}
