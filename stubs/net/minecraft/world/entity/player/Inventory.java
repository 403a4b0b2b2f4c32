// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots, 4 armour, offhand, selected slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;
    public final List<ItemStack> items = emptyList(INVENTORY_SIZE);
    public final List<ItemStack> armor = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    public static int getSelectionSize() { return SELECTION_SIZE; }

    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    public ItemStack getSelected() { return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY; }

    public ItemStack getArmor(int index) { return armor.get(index); }

    @Override
    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    /** The list holding the given container slot, and the slot's index inside it (or null). */
    private List<ItemStack> listFor(int slot) {
        if (slot < 0) return null;
        if (slot < INVENTORY_SIZE) return items;
        if (slot < INVENTORY_SIZE + 4) return armor;
        if (slot == SLOT_OFFHAND) return offhand;
        return null;
    }

    private static int indexIn(int slot) {
        return slot < INVENTORY_SIZE ? slot : slot < INVENTORY_SIZE + 4 ? slot - INVENTORY_SIZE : 0;
    }

    @Override
    public ItemStack getItem(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.EMPTY : list.get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) list.set(indexIn(slot), stack);
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack s = getItem(slot);
        return s.isEmpty() ? ItemStack.EMPTY : s.split(count);
    }

    @Override
    public void setChanged() { timesChanged++; }

    public int getTimesChanged() { return timesChanged; }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public void clearContent() {
        for (List<ItemStack> list : List.of(items, armor, offhand)) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.EMPTY);
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack dest, ItemStack stack) {
        return !dest.isEmpty() && ItemStack.isSameItemSameComponents(dest, stack) && dest.isStackable()
                && dest.getCount() < Math.min(dest.getMaxStackSize(), getMaxStackSize());
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) return selected;
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) return SLOT_OFFHAND;
        for (int i = 0; i < items.size(); i++) if (hasRemainingSpaceForItem(items.get(i), stack)) return i;
        return -1;
    }

    /** Moves as much of the stack as fits into one slot; returns what is left of it. */
    private int addResource(int slot, ItemStack stack) {
        int count = stack.getCount();
        ItemStack dest = getItem(slot);
        if (dest.isEmpty()) {
            dest = stack.copyWithCount(0);
            setItem(slot, dest);
        }
        int room = Math.min(dest.getMaxStackSize(), getMaxStackSize()) - dest.getCount();
        int moved = Math.min(count, room);
        if (moved <= 0) return count;
        // Minecraft also sets a pop time of 5 on the grown stack, which this stub skips.
        dest.grow(moved);
        return count - moved;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = getFreeSlot();
        return slot == -1 ? stack.getCount() : addResource(slot, stack);
    }

    public boolean add(ItemStack stack) { return add(-1, stack); }

    /** Adds the stack, taking what fits out of it; true when anything was taken. */
    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isDamaged()) {
            if (slot == -1) slot = getFreeSlot();
            if (slot >= 0) {
                // Minecraft also sets a pop time of 5 on the placed stack here.
                items.set(slot, stack.copyAndClear());
                return true;
            }
            if (player.hasInfiniteMaterials()) {
                stack.setCount(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(slot == -1 ? addResource(stack) : addResource(slot, stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && player.hasInfiniteMaterials()) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        // A remainder is dropped only when nothing at all was added, so after a partial add it
        // stays in the given stack; Minecraft keeps filling slots and drops whatever still does
        // not fit.
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public ListTag save(HolderLookup.Provider registries, ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            int slotId = i < INVENTORY_SIZE ? i : i < INVENTORY_SIZE + 4 ? 100 + i - INVENTORY_SIZE : 150;
            CompoundTag t = new CompoundTag();
            t.putByte("Slot", (byte) slotId);
            list.add(s.save(registries, t));
        }
        return list;
    }

    public void load(HolderLookup.Provider registries, ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slotId = t.getByte("Slot") & 255;
            ItemStack s = ItemStack.parseOptional(registries, t);
            if (slotId < INVENTORY_SIZE) items.set(slotId, s);
            else if (slotId >= 100 && slotId < 104) armor.set(slotId - 100, s);
            else if (slotId == 150) offhand.set(0, s);
        }
    }
}
