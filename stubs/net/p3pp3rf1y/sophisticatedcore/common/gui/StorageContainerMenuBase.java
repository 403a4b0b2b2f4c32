// Stand-in for Sophisticated Core's StorageContainerMenuBase: storage slots first, then the player's 36 inventory slots.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public abstract class StorageContainerMenuBase<S extends IStorageWrapper> extends AbstractContainerMenu {
    protected final Player player;
    protected final S storageWrapper;

    protected StorageContainerMenuBase(MenuType<?> menuType, int containerId, Player player, S storageWrapper) {
        super(menuType, containerId);
        this.player = player;
        this.storageWrapper = storageWrapper;
        // Only storage and player slots are added here; the mod's menu also has upgrade slots.
        InventoryHandler handler = storageWrapper.getInventoryHandler();
        for (int i = 0; i < handler.getSlots(); i++) {
            addSlot(new StorageInventorySlot(handler, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        int top = 18 + (handler.getSlots() + 8) / 9 * 18 + 14;
        for (int i = 0; i < 27; i++) {
            addSlot(new Slot(player.getInventory(), 9 + i, 8 + (i % 9) * 18, top + (i / 9) * 18));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(player.getInventory(), i, 8 + i * 18, top + 58));
        }
    }

    public S getStorageWrapper() {
        return storageWrapper;
    }

    public int getNumberOfStorageInventorySlots() {
        return storageWrapper.getInventoryHandler().getSlots();
    }

    public boolean isStorageInventorySlot(int slotIndex) {
        return slotIndex >= 0 && slotIndex < getNumberOfStorageInventorySlots();
    }

    // Shift-click: storage slots move to the player's inventory, player slots into the storage.
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack moving = stack.copy();
        ItemStack rest;
        if (isStorageInventorySlot(index)) {
            player.getInventory().add(moving);
            rest = moving;
        } else {
            IItemHandler handler = storageWrapper.getInventoryForInputOutput();
            rest = moving;
            for (int i = 0; i < handler.getSlots() && !rest.isEmpty(); i++) rest = handler.insertItem(i, rest, false);
        }
        if (rest.getCount() == stack.getCount()) return ItemStack.EMPTY;
        slot.set(rest.isEmpty() ? ItemStack.EMPTY : rest);
        return stack;
    }
}
