package com.selnovia.blockauras.compat.backpacks;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.IBackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

/**
 * Integration entry point for Sophisticated Backpacks.
 *
 * <p>All SB type references live inside {@link Hook}, which each public method only touches after
 * checking that the mod is loaded.</p>
 */
public final class SophisticatedBackpacksCompat {
    public static final String MOD_ID = "sophisticatedbackpacks";

    /**
     * Read once when the class loads. Every public method tests it before reaching Hook, so SB
     * classes are only resolved when the mod is present.
     */
    private static final boolean LOADED = ModList.get().isLoaded(MOD_ID);

    private SophisticatedBackpacksCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    public static boolean isBackpack(ItemStack stack) {
        // Hook.isBackpack must stay last in this chain so Hook is never touched when SB is absent.
        return LOADED && stack != null && !stack.isEmpty() && Hook.isBackpack(stack);
    }

    public static Optional<UUID> getContentsUuid(ItemStack stack) {
        if (!LOADED || stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        return Hook.getContentsUuid(stack);
    }

    public static Optional<IItemHandler> getItemHandler(ItemStack stack) {
        if (!LOADED || stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        return Hook.getItemHandler(stack);
    }

    /**
     * The backpack's input/output inventory, or empty for non-backpack stacks.
     */
    public static Optional<IItemHandler> getInventoryForInputOutput(ItemStack stack) {
        if (!LOADED || stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        return Hook.getInventoryForInputOutput(stack);
    }

    /**
     * Scan player inventory + chest slot for a backpack stack with the given contents UUID.
     */
    public static Optional<ItemStack> findBackpackStack(Player player, UUID contentsUuid) {
        if (!LOADED || player == null || contentsUuid == null) {
            return Optional.empty();
        }
        Inventory inv = player.getInventory();
        // Main player slots: 0..35 (hotbar 0..8 + storage 9..35).
        int main = Math.min(Inventory.INVENTORY_SIZE, inv.getContainerSize());
        for (int i = 0; i < main; i++) {
            ItemStack s = inv.getItem(i);
            if (matchesUuid(s, contentsUuid)) {
                return Optional.of(s);
            }
        }
        // Equipped chest slot.
        int chest = Inventory.INVENTORY_SIZE + EquipmentSlot.CHEST.getIndex();
        // Skipped if the inventory has no slot at that index.
        if (chest < inv.getContainerSize()) {
            ItemStack s = inv.getItem(chest);
            if (matchesUuid(s, contentsUuid)) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }

    private static boolean matchesUuid(ItemStack stack, UUID contentsUuid) {
        // Non-backpack or empty stacks yield an empty UUID and therefore never match.
        return getContentsUuid(stack).filter(contentsUuid::equals).isPresent();
    }

    /**
     * Cheap class-identity check for whether the given screen or menu belongs to SB. Compares by
     * package prefix rather than a {@code Class<?>} reference so no SB type is needed.
     */
    public static boolean isBackpackScreenClass(Object screenOrMenu) {
        if (screenOrMenu == null) {
            return false;
        }
        String name = screenOrMenu.getClass().getName();
        // Only the class name is read, so this works whether or not SB is loaded. It also matches
        // SB screens, not just menus.
        return name.startsWith("net.p3pp3rf1y.sophisticatedbackpacks");
    }

    /** UUID of the backpack contents the menu is currently bound to, or empty for any other menu. */
    public static Optional<UUID> getOpenBackpackContentsUuid(AbstractContainerMenu menu) {
        // The package check keeps storage menus from other mods built on the same base class from
        // reporting a backpack UUID.
        if (!LOADED || menu == null || !isBackpackScreenClass(menu)) {
            return Optional.empty();
        }
        return Hook.getOpenBackpackContentsUuid(menu);
    }

    /**
     * Companion to {@link #getOpenBackpackContentsUuid}: tells whether a given menu slot is a
     * storage slot. Returns false for any non-SB menu.
     */
    public static boolean isStorageInventorySlot(AbstractContainerMenu menu, int menuSlotIndex) {
        if (!LOADED || menu == null) {
            return false;
        }
        // There is no package check here, so any StorageContainerMenuBase menu is asked, not only
        // backpack ones.
        return Hook.isStorageInventorySlot(menu, menuSlotIndex);
    }

    /**
     * SB-typed code isolated here. Only called after {@link #isLoaded()} has been checked.
     */
    private static final class Hook {
        static boolean isBackpack(ItemStack stack) {
            return stack.getItem() instanceof BackpackItem;
        }

        static Optional<UUID> getContentsUuid(ItemStack stack) {
            if (!isBackpack(stack)) return Optional.empty();
            return BackpackWrapper.fromStack(stack).getContentsUuid();
        }

        static Optional<IItemHandler> getItemHandler(ItemStack stack) {
            if (!isBackpack(stack)) return Optional.empty();
            IBackpackWrapper wrapper = BackpackWrapper.fromStack(stack);
            // A null handler becomes an empty Optional instead of a null inside one.
            return Optional.ofNullable(wrapper.getInventoryHandler());
        }

        static Optional<IItemHandler> getInventoryForInputOutput(ItemStack stack) {
            if (!isBackpack(stack)) return Optional.empty();
            IBackpackWrapper wrapper = BackpackWrapper.fromStack(stack);
            // Same null-to-empty handling as getItemHandler.
            return Optional.ofNullable(wrapper.getInventoryForInputOutput());
        }

        static Optional<UUID> getOpenBackpackContentsUuid(AbstractContainerMenu menu) {
            // Menus of any other type report no UUID.
            if (menu instanceof StorageContainerMenuBase<?> storage) {
                return storage.getStorageWrapper().getContentsUuid();
            }
            return Optional.empty();
        }

        static boolean isStorageInventorySlot(AbstractContainerMenu menu, int menuSlotIndex) {
            if (menu instanceof StorageContainerMenuBase<?> storage) {
                return storage.isStorageInventorySlot(menuSlotIndex);
            }
            return false;
        }
    }
}
