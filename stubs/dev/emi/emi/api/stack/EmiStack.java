// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack: only what BlockAuras calls.
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public abstract class EmiStack implements EmiIngredient {
    /**
     * An empty stack still gets wrapped here, while EMI returns EmiStack.EMPTY.
     */
    public static EmiStack of(ItemStack stack) {
        return new ItemEmiStack(stack);
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public ItemStack getItemStack() {
        return ItemStack.EMPTY;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }
}
