/*
 * Stores every placed aura in the level's saved data, with one aura per position and face key.
 * get(level) fetches the instance from the level's data storage under DATA_NAME, building it empty
 * or through load. put and a successful remove mark the data dirty so the change gets written.
 * all() hands out the map's live values view, which the ticker walks each tick.
 */
package com.selnovia.blockauras.world;

import com.selnovia.blockauras.data.WorldPlacedAura;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-wide list of {@link WorldPlacedAura} entries keyed by (pos, face).
 */
public class PlacedAuraSavedData extends SavedData {
    public static final String DATA_NAME = "blockauras_placed";

    private final Map<String, WorldPlacedAura> byFace = new HashMap<>();

    /**
     * Later calls for the same level return the instance already held by the data storage.
     */
    public static PlacedAuraSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlacedAuraSavedData::new, PlacedAuraSavedData::load),
                DATA_NAME
        );
    }

    public WorldPlacedAura get(BlockPos pos, Direction face) {
        return byFace.get(WorldPlacedAura.key(pos, face));
    }

    public void put(WorldPlacedAura aura) {
        // Putting an aura for a face that is already occupied replaces the old one.
        byFace.put(aura.faceKey(), aura);
        setDirty();
    }

    public boolean remove(BlockPos pos, Direction face) {
        WorldPlacedAura removed = byFace.remove(WorldPlacedAura.key(pos, face));
        if (removed != null) {
            setDirty();
            return true;
        }
        return false;
    }

    public Collection<WorldPlacedAura> all() {
        // A live view backed by the map, not a copy.
        return byFace.values();
    }

    public static PlacedAuraSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlacedAuraSavedData data = new PlacedAuraSavedData();
        // A list stored with another element type reads as empty.
        ListTag list = tag.getList("auras", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            // If two stored entries share a face key, the later one in the list wins.
            WorldPlacedAura aura = WorldPlacedAura.load(list.getCompound(i));
            data.byFace.put(aura.faceKey(), aura);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (WorldPlacedAura aura : byFace.values()) {
            list.add(aura.save());
        }
        // The tag is rewritten in full from the map on every save.
        tag.put("auras", list);
        return tag;
    }
}
