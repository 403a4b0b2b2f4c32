// Stand-in for EMI's dev.emi.emi.api.stack.ItemEmiStack: an EmiStack holding an item stack.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.ItemStack;

public class ItemEmiStack extends EmiStack {
    private final ItemStack stack;

    public ItemEmiStack(ItemStack stack) {
        this.stack = stack.copy();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.copy();
    }
}
