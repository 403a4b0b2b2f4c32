// Stand-in for Sophisticated Core's net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler: a storage's slots.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class InventoryHandler implements IItemHandler {
    private final ItemStack[] stacks;
    private final int baseSlotLimit;

    public InventoryHandler(int numberOfInventorySlots, int baseSlotLimit) {
        stacks = new ItemStack[numberOfInventorySlots];
        Arrays.fill(stacks, ItemStack.EMPTY);
        this.baseSlotLimit = baseSlotLimit;
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    /**
     * Replaces the slot with no change callback, where NeoForge's ItemStackHandler calls
     * onContentsChanged after setting a stack.
     */
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }


    public int getSlotLimit(int slot) {
        return baseSlotLimit;
    }

    public int getStackLimit(int slot, ItemStack stack) {
        return Math.min(getSlotLimit(slot), stack.getMaxStackSize());
    }


    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack existing = stacks[slot];
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack;
        int room = getStackLimit(slot, stack) - existing.getCount();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.getCount());
        if (!simulate) stacks[slot] = stack.copyWithCount(existing.getCount() + moved);
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        if (amount <= 0 || existing.isEmpty()) return ItemStack.EMPTY;
        // Takes up to the slot's whole count, with no cap at the item's max stack size as
        // NeoForge's ItemStackHandler applies.
        int taken = Math.min(amount, existing.getCount());
        if (!simulate) stacks[slot] = taken == existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - taken);
        return existing.copyWithCount(taken);
    }
}
