/*
 * A fixed set of trigger categories, each with a lowercase serialized name that CODEC reads and
 * writes and that also forms the translation key for its display name.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum TriggerCategory implements StringRepresentable {
    PLAYER("player"),
    NON_PLAYER("non_player"),
    ITEM("item"),
    REDSTONE("redstone"),
    THIS_BLOCK("this_block"),
    TOUCHING_BLOCK("touching_block");

    public static final Codec<TriggerCategory> CODEC = StringRepresentable.fromEnum(TriggerCategory::values);

    private final String name;

    TriggerCategory(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * For example, TOUCHING_BLOCK yields the key "blockauras.trigger.category.touching_block".
     */
    public Component displayName() {
        return Component.translatable("blockauras.trigger.category." + name);
    }
}
