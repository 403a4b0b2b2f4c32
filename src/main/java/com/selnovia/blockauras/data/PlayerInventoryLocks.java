/*
 * Tracks a per-player set of locked item kinds, each stored as a serialized single-item snapshot
 * string produced by ItemStackSnapshot.save. Lookups reload every stored string and compare it
 * with the candidate stack using ItemStack.isSameItemSameComponents, so a match ignores stack size
 * but depends on the item and its components. toggleItem and replaceAll change the set, and
 * save/loadInto, which the INBTSerializable hooks call, persist it under the "lockedItems" list
 * key. FACTORY supplies fresh empty instances.
 */
package com.selnovia.blockauras.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class PlayerInventoryLocks implements INBTSerializable<CompoundTag> {
    public static final Supplier<PlayerInventoryLocks> FACTORY = PlayerInventoryLocks::new;

    /**
     * Insertion-ordered, so save and asList emit entries in the order they were locked, and
     * duplicate strings collapse into one.
     */
    private final Set<String> lockedSnbt = new LinkedHashSet<>();

    public boolean isEmpty() {
        return lockedSnbt.isEmpty();
    }

    /**
     * Returns false rather than throwing for a null or empty stack or a null registry. Each check
     * reparses every stored entry, so its cost grows with the number of locks.
     */
    public boolean isItemLocked(ItemStack stack, HolderLookup.Provider regs) {
        if (stack == null || stack.isEmpty() || regs == null || lockedSnbt.isEmpty()) return false;

        for (String snbt : lockedSnbt) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            // An entry whose snapshot loads as an empty stack is skipped rather than counted as a
            // match.
            if (locked.isEmpty()) continue;
            if (ItemStack.isSameItemSameComponents(stack, locked)) return true;
        }
        return false;
    }

    public boolean toggleItem(ItemStack stack, HolderLookup.Provider regs) {
        if (stack == null || stack.isEmpty() || regs == null) return false;

        // Finds an existing lock by component comparison, not string equality, so a stack of 5
        // unlocks an entry saved from a stack of 1. The method returns true only when this call
        // added a lock.
        String existing = findMatchingSnbt(stack, regs);
        if (existing != null) {
            lockedSnbt.remove(existing);
            return false;
        }

        String fp = fingerprint(stack, regs);
        // An empty fingerprint means nothing can be locked, so nothing is added and false is
        // returned.
        if (fp.isEmpty()) return false;
        lockedSnbt.add(fp);
        return true;
    }

    public void replaceAll(Collection<String> fingerprints) {
        lockedSnbt.clear();
        if (fingerprints == null) return;
        for (String s : fingerprints) {
            // Null and blank strings are dropped. Because the set is cleared first, a null
            // collection leaves no locks.
            if (s == null || s.isBlank()) continue;
            lockedSnbt.add(s);
        }
    }

    public void copy(PlayerInventoryLocks other) {
        lockedSnbt.clear();
        if (other == null) return;
        lockedSnbt.addAll(other.lockedSnbt);
    }

    public List<String> asList() {
        return new ArrayList<>(lockedSnbt);
    }

    public Set<String> asSet() {
        // A read-only view backed by the live set, so it reflects later toggles; asList returns an
        // independent copy instead.
        return Collections.unmodifiableSet(lockedSnbt);
    }

    public static String fingerprint(ItemStack stack, HolderLookup.Provider regs) {
        if (stack == null || stack.isEmpty() || regs == null) return "";
        // Forcing the count to 1 gives stacks of the same item the same fingerprint whatever their
        // size.
        ItemStack copy = stack.copyWithCount(1);
        return ItemStackSnapshot.save(copy, regs);
    }

    private String findMatchingSnbt(ItemStack stack, HolderLookup.Provider regs) {
        for (String snbt : lockedSnbt) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            if (locked.isEmpty()) continue;
            if (ItemStack.isSameItemSameComponents(stack, locked)) return snbt;
        }
        return null;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        return save();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        loadInto(nbt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (String s : lockedSnbt) {
            list.add(StringTag.valueOf(s));
        }
        tag.put("lockedItems", list);
        return tag;
    }

    public void loadInto(CompoundTag tag) {
        lockedSnbt.clear();
        if (tag == null) return;
        // A missing or non-list "lockedItems" leaves the set empty after the clear above.
        if (tag.contains("lockedItems", Tag.TAG_LIST)) {
            ListTag list = tag.getList("lockedItems", Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                if (s == null || s.isBlank()) continue;
                lockedSnbt.add(s);
            }
        }
    }
}
