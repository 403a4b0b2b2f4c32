/*
 * Holds an ordered list of effect entries plus a randomOne flag, and offers two ways to persist
 * it: a Codec for data-driven serialization and hand-written NBT save and load. The constructor
 * copies the given list into its own mutable ArrayList, and getEntries hands out that live list so
 * callers edit entries in place. copy deep-copies each entry, so the copy and the original share
 * no entry objects.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Ordered effect entries plus a randomOne flag.
 */
public class EffectSet {

    /**
     * In codec data, entries is required, while a missing randomOne decodes as false.
     */
    public static final Codec<EffectSet> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            EffectEntry.CODEC.listOf().fieldOf("entries").forGetter(s -> s.entries),
            Codec.BOOL.optionalFieldOf("randomOne", false).forGetter(s -> s.randomOne)
    ).apply(inst, EffectSet::new));

    private final List<EffectEntry> entries;
    private boolean randomOne;

    public EffectSet(List<EffectEntry> entries, boolean randomOne) {
        // A null list becomes an empty set rather than failing.
        this.entries = new ArrayList<>(entries == null ? List.of() : entries);
        this.randomOne = randomOne;
    }

    public EffectSet() { this(new ArrayList<>(), false); }

    public List<EffectEntry> getEntries() { return entries; }
    public boolean isRandomOne() { return randomOne; }
    public void setRandomOne(boolean randomOne) { this.randomOne = randomOne; }

    public EffectSet copy() {
        List<EffectEntry> copied = new ArrayList<>();
        for (EffectEntry e : entries) copied.add(e.copy());
        return new EffectSet(copied, randomOne);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("randomOne", randomOne);
        ListTag list = new ListTag();
        for (EffectEntry e : entries) list.add(e.save());
        tag.put("entries", list);
        return tag;
    }

    public static EffectSet load(CompoundTag tag) {
        List<EffectEntry> entries = new ArrayList<>();
        // The list is read as compound elements, and a missing entries key yields an empty list.
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) entries.add(EffectEntry.load(list.getCompound(i)));
        // A missing randomOne key reads as false, matching the codec default.
        return new EffectSet(entries, tag.getBoolean("randomOne"));
    }
}
