// Stand-in for EMI's dev.emi.emi.api.EmiRegistry: only what BlockAuras calls.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.client.gui.screens.Screen;

/**
 * Lacks EMI's recipe and category registration methods.
 */
public interface EmiRegistry {
    <T extends Screen> void addExclusionArea(Class<T> clazz, EmiExclusionArea<T> area);

    <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler);

    void addEmiStack(EmiStack stack);
}
