/*
 * Represents one effect as a type, a free-form string map of parameters and a UI expansion flag,
 * convertible through a Codec or through save and load on NBT compounds. The NBT path falls back
 * to MESSAGE for an unrecognized type name. It also runs EffectParamSchema.migrateMoveItemParams
 * on MOVE_ITEM entries after loading.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class EffectEntry {
    /**
     * params defaults to an empty map and detailsExpanded to true when absent; type is required,
     * so an entry without it fails to decode.
     */
    public static final Codec<EffectEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        EffectType.CODEC.fieldOf("type").forGetter(e -> e.type),
        Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("params", Map.of()).forGetter(e -> e.params),
        Codec.BOOL.optionalFieldOf("detailsExpanded", true).forGetter(e -> e.detailsExpanded)
    ).apply(instance, (type, params, detailsExpanded) -> new EffectEntry(type, params, detailsExpanded)));

    private EffectType type;
    private final Map<String, String> params;
    private boolean detailsExpanded;

    public EffectEntry(EffectType type, Map<String, String> params) {
        this(type, params, true);
    }

    public EffectEntry(EffectType type, Map<String, String> params, boolean detailsExpanded) {
        this.type = type;
        // Copies the given map into a new HashMap. The entry then owns a mutable map even when
        // given an immutable one, and later edits to the caller's map do not reach it.
        this.params = new HashMap<>(params == null ? Map.of() : params);
        this.detailsExpanded = detailsExpanded;
    }

    public EffectEntry(EffectType type) {
        this(type, Map.of(), true);
    }

    public EffectType getType() { return type; }
    public void setType(EffectType type) { this.type = type; }
    public Map<String, String> getParams() { return params; }
    public boolean isDetailsExpanded() { return detailsExpanded; }
    public void setDetailsExpanded(boolean detailsExpanded) { this.detailsExpanded = detailsExpanded; }
    /**
     * The new entry gets its own HashMap through the constructor, so editing one entry's params
     * leaves the other alone; values are strings, which need no deeper copy.
     */
    public EffectEntry copy() { return new EffectEntry(type, params, detailsExpanded); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("type", type.getSerializedName());
        CompoundTag paramsTag = new CompoundTag();
        // Parameters become a nested compound of string tags keyed by parameter name.
        params.forEach(paramsTag::putString);
        tag.put("params", paramsTag);
        tag.putBoolean("detailsExpanded", detailsExpanded);
        return tag;
    }

    public static EffectEntry load(CompoundTag tag) {
        // MESSAGE is the fallback when the stored type name is missing or matches no EffectType's
        // serialized name.
        EffectType type = EffectType.MESSAGE;
        String typeName = tag.getString("type");
        for (EffectType t : EffectType.values()) {
            if (t.getSerializedName().equals(typeName)) {
                type = t;
                break;
            }
        }
        Map<String, String> params = new HashMap<>();
        if (tag.contains("params", Tag.TAG_COMPOUND)) {
            CompoundTag paramsTag = tag.getCompound("params");
            for (String key : paramsTag.getAllKeys()) {
                params.put(key, paramsTag.getString(key));
            }
        }
        // A missing flag means expanded, the same as the codec default.
        boolean detailsExpanded = !tag.contains("detailsExpanded") || tag.getBoolean("detailsExpanded");
        EffectEntry entry = new EffectEntry(type, params, detailsExpanded);
        if (type == EffectType.MOVE_ITEM) {
            // getParams returns the entry's own map, so the migration edits the loaded parameters
            // in place before the entry is returned.
            EffectParamSchema.migrateMoveItemParams(entry.getParams());
        }
        return entry;
    }
}
