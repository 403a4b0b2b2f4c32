/*
 * An ordered list of TriggerEntry objects plus a MatchMode, encodable through CODEC or through
 * save/load on CompoundTag. The constructor copies the incoming list and replaces a null mode with
 * MatchMode.ALL. copy duplicates each entry, so editing a copy doesn't touch the original's
 * entries.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public class TriggerSet {
    /**
     * In codec form "entries" is required, and "matchMode" defaults to ALL when absent.
     */
    public static final Codec<TriggerSet> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            TriggerEntry.CODEC.listOf().fieldOf("entries").forGetter(s -> s.entries),
            MatchMode.CODEC.optionalFieldOf("matchMode", MatchMode.ALL).forGetter(s -> s.matchMode)
    ).apply(inst, TriggerSet::new));

    private final List<TriggerEntry> entries;
    private MatchMode matchMode;

    public TriggerSet(List<TriggerEntry> entries, MatchMode matchMode) {
        this.entries = new ArrayList<>(entries != null ? entries : List.of());
        this.matchMode = matchMode != null ? matchMode : MatchMode.ALL;
    }

    public TriggerSet() {
        this(new ArrayList<>(), MatchMode.ALL);
    }

    public List<TriggerEntry> getEntries() {
        // A live list, so additions and removals change this set directly.
        return entries;
    }

    public MatchMode getMatchMode() {
        return matchMode;
    }

    public void setMatchMode(MatchMode matchMode) {
        this.matchMode = matchMode;
    }

    public TriggerSet copy() {
        List<TriggerEntry> copied = new ArrayList<>();
        for (TriggerEntry e : entries) {
            copied.add(e.copy());
        }
        return new TriggerSet(copied, matchMode);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("matchMode", matchMode.getSerializedName());
        ListTag list = new ListTag();
        for (TriggerEntry e : entries) {
            list.add(e.save());
        }
        tag.put("entries", list);
        return tag;
    }

    /**
     * An unknown or missing mode name falls back to ALL, and an absent "entries" list yields no
     * entries.
     */
    public static TriggerSet load(CompoundTag tag) {
        MatchMode mode = MatchMode.ALL;
        String modeName = tag.getString("matchMode");
        for (MatchMode m : MatchMode.values()) {
            if (m.getSerializedName().equals(modeName)) {
                mode = m;
                break;
            }
        }
        List<TriggerEntry> entries = new ArrayList<>();
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            entries.add(TriggerEntry.load(list.getCompound(i)));
        }
        return new TriggerSet(entries, mode);
    }
}
