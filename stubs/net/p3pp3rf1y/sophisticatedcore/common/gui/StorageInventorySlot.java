// Stand-in for Sophisticated Core's StorageInventorySlot: a menu slot showing one slot of a storage's InventoryHandler.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public class StorageInventorySlot extends Slot {
    private final InventoryHandler inventoryHandler;
    private final int slotIndex;

    public StorageInventorySlot(InventoryHandler inventoryHandler, int slotIndex, int xPosition, int yPosition) {
        super((Container) null, slotIndex, xPosition, yPosition);
        this.inventoryHandler = inventoryHandler;
        this.slotIndex = slotIndex;
    }

    @Override
    public ItemStack getItem() {
        return inventoryHandler.getStackInSlot(slotIndex);
    }

    @Override
    public void set(ItemStack stack) {
        inventoryHandler.setStackInSlot(slotIndex, stack);
    }

    /**
     * Empty body, so nothing is notified; vanilla Slot instead calls setChanged on its container,
     * which this stub leaves null.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return inventoryHandler.isItemValid(slotIndex, stack);
    }

    @Override
    public int getMaxStackSize() {
        return inventoryHandler.getSlotLimit(slotIndex);
    }
}
