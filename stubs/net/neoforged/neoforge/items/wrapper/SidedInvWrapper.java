// Stand-in for NeoForge's net.neoforged.neoforge.items.wrapper.SidedInvWrapper: an IItemHandler over the slots a WorldlyContainer opens to one side.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class SidedInvWrapper implements IItemHandler {
    private final WorldlyContainer inv;
    private final Direction side;
    private final InvWrapper plain;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
        this.side = side;
        this.plain = new InvWrapper(inv);
    }

    private int slot(int index) {
        // An index past this face's slots throws here; NeoForge's wrapper treats it as no slot,
        // giving an empty stack or returning the input.
        return inv.getSlotsForFace(side)[index];
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot(slot));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        int s = slot(slot);
        if (stack.isEmpty() || !inv.canPlaceItemThroughFace(s, stack, side)) return stack;
        return plain.insertItem(s, stack, simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        int s = slot(slot);
        ItemStack stack = inv.getItem(s);
        if (stack.isEmpty() || !inv.canTakeItemThroughFace(s, stack, side)) return ItemStack.EMPTY;
        return plain.extractItem(s, amount, simulate);
    }
}
