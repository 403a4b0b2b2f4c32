// Plays JEI's part: the IGuiHandlerRegistration handed to plugins; keeps their handlers and answers as JEI would.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public class GuiHandlerRegistration implements IGuiHandlerRegistration {
    private final Map<Class<?>, List<IGuiContainerHandler<?>>> containerHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        containerHandlers.computeIfAbsent(guiClass, c -> new ArrayList<>()).add(guiHandler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }

    // The areas JEI keeps its overlay out of on this screen.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> getGuiExtraAreas(Screen screen) {
        List<Rect2i> areas = new ArrayList<>();
        containerHandlers.forEach((cls, handlers) -> {
            if (cls.isInstance(screen)) {
                for (IGuiContainerHandler h : handlers) areas.addAll(h.getGuiExtraAreas((AbstractContainerScreen<?>) screen));
            }
        });
        return areas;
    }

    @SuppressWarnings("unchecked")
    public <T extends Screen> IGhostIngredientHandler<T> getGhostIngredientHandler(T screen) {
        for (Map.Entry<Class<?>, IGhostIngredientHandler<?>> e : ghostHandlers.entrySet()) {
            if (e.getKey().isInstance(screen)) return (IGhostIngredientHandler<T>) e.getValue();
        }
        return null;
    }

    // A ghost drag released at (mouseX, mouseY): the first target under the mouse accepts it. True when one did.
    public <T extends Screen, I> boolean dropGhostIngredient(T screen, ITypedIngredient<I> ingredient, int mouseX, int mouseY) {
        IGhostIngredientHandler<T> handler = getGhostIngredientHandler(screen);
        if (handler == null) return false;
        boolean accepted = false;
        for (IGhostIngredientHandler.Target<I> target : handler.getTargetsTyped(screen, ingredient, true)) {
            if (target.getArea().contains(mouseX, mouseY)) {
                target.accept(ingredient.getIngredient());
                accepted = true;
                break;
            }
        }
        handler.onComplete();
        return accepted;
    }
}
