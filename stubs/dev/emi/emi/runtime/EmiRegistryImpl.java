// Plays EMI's part: the EmiRegistry handed to plugins; keeps what they register and answers as EMI would.
package dev.emi.emi.runtime;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiExclusionArea;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.screens.Screen;

public class EmiRegistryImpl implements EmiRegistry {
    private final List<Map.Entry<Class<?>, EmiExclusionArea<?>>> exclusionAreas = new ArrayList<>();
    private final List<Map.Entry<Class<?>, EmiDragDropHandler<?>>> dragDropHandlers = new ArrayList<>();
    private final List<EmiStack> stacks = new ArrayList<>();

    @Override
    public <T extends Screen> void addExclusionArea(Class<T> clazz, EmiExclusionArea<T> area) {
        exclusionAreas.add(Map.entry(clazz, area));
    }

    @Override
    public <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler) {
        dragDropHandlers.add(Map.entry(clazz, handler));
    }

    @Override
    public void addEmiStack(EmiStack stack) {
        stacks.add(stack);
    }

    public List<EmiStack> getEmiStacks() {
        return stacks;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Bounds> getExclusionAreas(Screen screen) {
        List<Bounds> out = new ArrayList<>();
        for (Map.Entry<Class<?>, EmiExclusionArea<?>> e : exclusionAreas) {
            if (e.getKey().isInstance(screen)) ((EmiExclusionArea) e.getValue()).addExclusionArea(screen, b -> out.add((Bounds) b));
        }
        return out;
    }

    // An ingredient dragged from EMI and released at (x, y): handlers for the screen are asked until one takes it.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean dropStack(Screen screen, EmiIngredient ingredient, int x, int y) {
        for (Map.Entry<Class<?>, EmiDragDropHandler<?>> e : dragDropHandlers) {
            if (e.getKey().isInstance(screen) && ((EmiDragDropHandler) e.getValue()).dropStack(screen, ingredient, x, y)) return true;
        }
        return false;
    }
}
