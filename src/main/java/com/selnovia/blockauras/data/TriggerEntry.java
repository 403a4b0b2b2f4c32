/*
 * A mutable description of one trigger: a category, a free-form subcategory string, an inversion
 * flag and string-to-string parameters. It can be encoded through CODEC or through save/load on
 * CompoundTag, and both forms use the same field names. Constructors and setters turn a null
 * subcategory into "" and null params into an empty map, so code that reads an entry never sees
 * those nulls.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class TriggerEntry {
    /**
     * Missing optional fields decode to "", false and an empty map. Only "category" is required,
     * and decoding fails without it.
     */
    public static final Codec<TriggerEntry> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            TriggerCategory.CODEC.fieldOf("category").forGetter(e -> e.category),
            Codec.STRING.optionalFieldOf("subcategory", "").forGetter(e -> e.subcategory),
            Codec.BOOL.optionalFieldOf("inverted", false).forGetter(e -> e.inverted),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("params", Map.of()).forGetter(e -> e.params)
    ).apply(inst, (category, subcategory, inverted, params) ->
            new TriggerEntry(category, subcategory, inverted, params)));

    private TriggerCategory category;
    private String subcategory;
    private boolean inverted;
    private final Map<String, String> params;

    public TriggerEntry(TriggerCategory category, String subcategory, boolean inverted, Map<String, String> params) {
        this.category = category;
        this.subcategory = subcategory != null ? subcategory : "";
        this.inverted = inverted;
        // Always copied into a new HashMap, so callers can pass immutable maps such as Map.of(),
        // and later edits to the caller's map don't reach this entry.
        this.params = new HashMap<>(params != null ? params : Map.of());
    }

    public TriggerEntry(TriggerCategory category) {
        this(category, "", false, Map.of());
    }

    public TriggerCategory getCategory() {
        return category;
    }

    public void setCategory(TriggerCategory category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory != null ? subcategory : "";
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Returns the live map, so callers edit parameters in place.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public TriggerEntry copy() {
        // The constructor copies the map, so the copy gets its own parameter map; its keys and
        // values are immutable strings.
        return new TriggerEntry(category, subcategory, inverted, params);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("category", category.getSerializedName());
        tag.putString("subcategory", subcategory);
        tag.putBoolean("inverted", inverted);
        CompoundTag paramsTag = new CompoundTag();
        params.forEach(paramsTag::putString);
        tag.put("params", paramsTag);
        return tag;
    }

    /**
     * Lenient: an unrecognized or missing category falls back to PLAYER, a missing subcategory
     * reads as "" and a missing inverted flag reads as false.
     */
    public static TriggerEntry load(CompoundTag tag) {
        TriggerCategory cat = TriggerCategory.PLAYER;
        String catName = tag.getString("category");
        for (TriggerCategory c : TriggerCategory.values()) {
            if (c.getSerializedName().equals(catName)) {
                cat = c;
                break;
            }
        }
        Map<String, String> params = new HashMap<>();
        // Params are read only when stored as a compound, which is the form save writes.
        if (tag.contains("params", Tag.TAG_COMPOUND)) {
            CompoundTag paramsTag = tag.getCompound("params");
            for (String key : paramsTag.getAllKeys()) {
                params.put(key, paramsTag.getString(key));
            }
        }
        return new TriggerEntry(cat, tag.getString("subcategory"), tag.getBoolean("inverted"), params);
    }
}
