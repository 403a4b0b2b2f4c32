/*
 * Hooks the aura editor screen into JEI. The aura tool gets an info page, and the whole editor
 * window is declared an extra GUI area so JEI's overlay stays off it. A ghost-ingredient handler
 * then offers one drop target per visible drop field when an item is dragged from JEI. Dropping
 * onto a target turns the stack into a registry id or a tag list for that field. Targets are
 * rebuilt on each getTargetsTyped call and hold their own copies of the field data, so no state
 * outlives a drag.
 */
package com.selnovia.blockauras.compat.jei;

import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.client.screen.RecipeViewerDropSupport;
import com.selnovia.blockauras.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class BlockAurasJeiPlugin implements IModPlugin {
    /**
     * Identifies this plugin to JEI, so it must stay the same and not clash with other plugins.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("blockauras", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addIngredientInfo(new ItemStack(ModItems.AURA_TOOL.get()), VanillaTypes.ITEM_STACK,
                Component.translatable("blockauras.jei.aura_tool.info"));
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(AuraEditorScreen.class, new IGuiContainerHandler<AuraEditorScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(AuraEditorScreen screen) {
                // The area is read from the screen on each call, so it follows the window's
                // current position and size.
                return List.of(new Rect2i(screen.getWindowX(), screen.getWindowY(), screen.getWindowWidth(), screen.getWindowHeight()));
            }
        });
        registration.addGhostIngredientHandler(AuraEditorScreen.class, new AuraEditorGhostHandler());
    }

    private static final class AuraEditorGhostHandler implements IGhostIngredientHandler<AuraEditorScreen> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(AuraEditorScreen gui, ITypedIngredient<I> ingredient, boolean doStart) {
            // Ingredients without an item stack get no targets at all, so JEI shows nothing to
            // drop onto.
            ItemStack stack = ingredient.getItemStack().orElse(ItemStack.EMPTY);
            if (stack.isEmpty()) return List.of();
            List<Target<I>> targets = new ArrayList<>();
            for (AuraEditorScreen.DropField field : gui.getDropFields()) {
                if (field.kind() == RecipeViewerDropSupport.DropKind.NONE) continue;
                EditBox box = field.box();
                // Fields with no box or a hidden box are skipped, so a drop can never write into a
                // field the player cannot see.
                if (box == null || !box.visible) continue;
                // Kind, key and hint are copied into locals, and the stack is copied for each
                // target. The target classes then keep the values they had when the drag began.
                RecipeViewerDropSupport.DropKind kind = field.kind();
                String key = field.key();
                String hint = field.hint();
                ItemStack stackCopy = stack.copy();
                targets.add(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        // The rectangle is rebuilt from the box on each call, so it tracks the box
                        // if it moves during the drag.
                        return new Rect2i(box.getX(), box.getY(), box.getWidth(), box.getHeight());
                    }

                    @Override
                    public void accept(I ignored) {
                        if (kind == RecipeViewerDropSupport.DropKind.REGISTRY_ID) {
                            String id = RecipeViewerDropSupport.registryIdFor(stackCopy, key, hint);
                            if (id != null) {
                                gui.applyRegistryId(box, id);
                            }
                        } else if (kind == RecipeViewerDropSupport.DropKind.TAG) {
                            List<String> tags = RecipeViewerDropSupport.tagsFor(stackCopy, key, hint);
                            // Unlike the registry-id branch, the tag list is handed to the screen
                            // as returned, without an emptiness check here.
                            gui.applyTagChoice(box, tags);
                        }
                    }
                });
            }
            return targets;
        }

        /**
         * No per-drag state lives outside the targets, so there is nothing to reset when the drag
         * ends.
         */
        @Override
        public void onComplete() {
        }
    }
}
