/*
 * Records which items are locked in each of a player's backpacks. The map is keyed by the backpack
 * UUID's string form, and each value holds SNBT item fingerprints. Lookups parse every stored
 * string back into a stack with ItemStackSnapshot.load and compare item plus components, so two
 * different strings for the same item still match. toggleItem is the per-item mutator. replaceAll
 * and loadInto rebuild the whole map and skip empty sets. save writes it out for the player's
 * attached data.
 */
package com.selnovia.blockauras.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * Per-player backpack locks:
 * backpack UUID -> set of item fingerprint strings (SNBT).
 */
public class PlayerBackpackLocks implements INBTSerializable<CompoundTag> {
    public static final Supplier<PlayerBackpackLocks> FACTORY = PlayerBackpackLocks::new;

    /**
     * LinkedHashMap and LinkedHashSet keep insertion order, so save and asMap emit backpacks and
     * fingerprints in the order they were added.
     */
    private final Map<String, LinkedHashSet<String>> byBackpack = new LinkedHashMap<>();

    public boolean isEmpty() {
        return byBackpack.isEmpty();
    }

    /**
     * Each call re-parses every stored fingerprint for the backpack, so cost grows with the set
     * size. A null or empty stack, a null id or missing registries gives false.
     */
    public boolean isItemLocked(UUID backpackUuid, ItemStack stack, HolderLookup.Provider regs) {
        if (backpackUuid == null || stack == null || stack.isEmpty() || regs == null) return false;
        Set<String> set = byBackpack.get(backpackUuid.toString());
        if (set == null || set.isEmpty()) return false;
        for (String snbt : set) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            if (!locked.isEmpty() && ItemStack.isSameItemSameComponents(stack, locked)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the item is now locked, and false when it was unlocked or the input was
     * rejected. Toggling the same stack twice therefore returns true, then false.
     */
    public boolean toggleItem(UUID backpackUuid, ItemStack stack, HolderLookup.Provider regs) {
        if (backpackUuid == null || stack == null || stack.isEmpty() || regs == null) return false;

        String key = backpackUuid.toString();
        LinkedHashSet<String> set = byBackpack.computeIfAbsent(key, k -> new LinkedHashSet<>());

        String existing = findMatchingSnbt(set, stack, regs);
        if (existing != null) {
            set.remove(existing);
            // Dropping the emptied set keeps unlocked backpacks out of save and asMap.
            if (set.isEmpty()) byBackpack.remove(key);
            return false;
        }

        // An empty fingerprint is not stored and counts as not locked.
        String fp = PlayerInventoryLocks.fingerprint(stack, regs);
        if (fp.isEmpty()) return false;
        set.add(fp);
        return true;
    }

    /**
     * Clears first, so a null map leaves no locks. Null or blank keys, null values and blank
     * fingerprints are skipped.
     */
    public void replaceAll(Map<String, ? extends Collection<String>> data) {
        byBackpack.clear();
        if (data == null) return;
        for (var e : data.entrySet()) {
            if (e.getKey() == null || e.getKey().isBlank() || e.getValue() == null) continue;
            LinkedHashSet<String> set = new LinkedHashSet<>();
            for (String s : e.getValue()) {
                if (s != null && !s.isBlank()) set.add(s);
            }
            if (!set.isEmpty()) byBackpack.put(e.getKey(), set);
        }
    }

    /**
     * Lists are fresh copies, so editing the result does not change the stored sets.
     */
    public Map<String, List<String>> asMap() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (var e : byBackpack.entrySet()) {
            out.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return out;
    }

    public Set<String> fingerprintsFor(UUID backpackUuid) {
        if (backpackUuid == null) return Set.of();
        Set<String> set = byBackpack.get(backpackUuid.toString());
        // The returned set is a read-only view, so later toggles show through it.
        return set == null ? Set.of() : Collections.unmodifiableSet(set);
    }

    private static String findMatchingSnbt(Set<String> set, ItemStack stack, HolderLookup.Provider regs) {
        for (String snbt : set) {
            ItemStack locked = ItemStackSnapshot.load(snbt, regs);
            if (!locked.isEmpty() && ItemStack.isSameItemSameComponents(stack, locked)) {
                return snbt;
            }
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

    /**
     * The layout is {"backpacks": {uuidString: [snbt, ...]}}, the shape loadInto reads back.
     */
    public CompoundTag save() {
        CompoundTag root = new CompoundTag();
        CompoundTag packs = new CompoundTag();
        for (var e : byBackpack.entrySet()) {
            ListTag list = new ListTag();
            for (String s : e.getValue()) {
                list.add(StringTag.valueOf(s));
            }
            packs.put(e.getKey(), list);
        }
        root.put("backpacks", packs);
        return root;
    }

    public void loadInto(CompoundTag tag) {
        byBackpack.clear();
        // A missing or differently typed "backpacks" leaves the map empty.
        if (tag == null || !tag.contains("backpacks", Tag.TAG_COMPOUND)) return;
        CompoundTag packs = tag.getCompound("backpacks");
        // Keys are taken as-is and not parsed as UUIDs.
        for (String key : packs.getAllKeys()) {
            // Non-string entries are not read.
            ListTag list = packs.getList(key, Tag.TAG_STRING);
            LinkedHashSet<String> set = new LinkedHashSet<>();
            for (int i = 0; i < list.size(); i++) {
                String s = list.getString(i);
                if (s != null && !s.isBlank()) set.add(s);
            }
            if (!set.isEmpty()) byBackpack.put(key, set);
        }
    }
}
