// Stand-in for NeoForge's net.neoforged.neoforge.items.wrapper.InvWrapper: an IItemHandler over a vanilla Container.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    public Container getInv() {
        return inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack existing = inv.getItem(slot);
        // Caps the slot at the item's own stack size only and never calls canPlaceItem, unlike
        // NeoForge's wrapper, which also honours the container's stack limit and slot rules.
        int limit = stack.getMaxStackSize();
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(stack, existing)) return stack;
            limit -= existing.getCount();
        }
        if (limit <= 0) return stack;
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            inv.setItem(slot, stack.copyWithCount(existing.isEmpty() ? moved : existing.getCount() + moved));
            inv.setChanged();
        }
        return moved >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack stack = inv.getItem(slot);
        if (amount <= 0 || stack.isEmpty()) return ItemStack.EMPTY;
        int n = Math.min(amount, Math.min(stack.getCount(), stack.getMaxStackSize()));
        if (simulate) return stack.copyWithCount(n);
        inv.setItem(slot, n >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - n));
        inv.setChanged();
        return stack.copyWithCount(n);
    }
}
