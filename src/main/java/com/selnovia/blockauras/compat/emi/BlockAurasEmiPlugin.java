/*
 * Hooks the aura editor screen into EMI. The whole editor window is reserved so EMI's panels stay
 * off it. A dragged EMI ingredient is matched against the screen's drop fields; depending on the
 * field's kind, it becomes either a registry id or a set of tags written into that field. The aura
 * tool is also listed as an EMI stack.
 */
package com.selnovia.blockauras.compat.emi;

import com.selnovia.blockauras.client.screen.AuraEditorScreen;
import com.selnovia.blockauras.client.screen.RecipeViewerDropSupport;
import com.selnovia.blockauras.registry.ModItems;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;

import java.util.List;

import net.minecraft.world.item.ItemStack;

@EmiEntrypoint
public class BlockAurasEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        registry.addExclusionArea(AuraEditorScreen.class, (screen, consumer) ->
                consumer.accept(new Bounds(screen.getWindowX(), screen.getWindowY(), screen.getWindowWidth(), screen.getWindowHeight())));

        // Returning false tells EMI the drop was not taken: no field under the cursor, a NONE
        // field, no usable item, or nothing to write.
        registry.addDragDropHandler(AuraEditorScreen.class, (screen, ingredient, mouseX, mouseY) -> {
            AuraEditorScreen.DropField hit = screen.hitTestDropField(mouseX, mouseY);
            if (hit == null || hit.kind() == RecipeViewerDropSupport.DropKind.NONE) return false;
            ItemStack stack = ItemStack.EMPTY;
            // An ingredient can carry several stacks. Only the first non-empty item stack is used,
            // so an ingredient with no item stack falls through as EMPTY and is refused below.
            for (EmiStack emiStack : ingredient.getEmiStacks()) {
                ItemStack s = emiStack.getItemStack();
                if (s != null && !s.isEmpty()) {
                    stack = s;
                    break;
                }
            }
            if (stack.isEmpty()) return false;
            if (hit.kind() == RecipeViewerDropSupport.DropKind.REGISTRY_ID) {
                String id = RecipeViewerDropSupport.registryIdFor(stack, hit.key(), hit.hint());
                // A null id means the stack gives nothing valid for this field's key and hint, so
                // the field is left untouched.
                if (id == null) return false;
                screen.applyRegistryId(hit.box(), id);
                return true;
            }
            if (hit.kind() == RecipeViewerDropSupport.DropKind.TAG) {
                List<String> tags = RecipeViewerDropSupport.tagsFor(stack, hit.key(), hit.hint());
                if (tags.isEmpty()) return false;
                screen.applyTagChoice(hit.box(), tags);
                return true;
            }
            return false;
        });

        registry.addEmiStack(EmiStack.of(ModItems.AURA_TOOL.get()));
    }
}
