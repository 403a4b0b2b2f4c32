/*
 * Lists the effect types, each bound to a lower-case name that the codec reads and writes and that
 * also builds the translation key for its display name.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Effect types. {@link #getSerializedName()} is the persisted name.
 */
public enum EffectType implements StringRepresentable {
    MESSAGE("message"),
    LAUNCH("launch"),
    REDSTONE_PULSE("redstone_pulse"),
    PUSH("push"),
    PULL("pull"),
    TELEPORT("teleport"),
    FORCE("force"),
    DAMAGE("damage"),
    EXPLODE("explode"),
    MOVE_ITEM("move_item"),
    USE_ITEM("use_item"),
    PLACE_BLOCK("place_block"),
    BREAK_BLOCK("break_block"),
    REDSTONE("redstone"),
    TITLE("title"),
    ACTIONBAR("actionbar"),
    SOUND("sound"),
    PARTICLE("particle");

    /**
     * fromEnum matches on getSerializedName, so changing a name string breaks saved data that uses
     * the old name.
     */
    public static final Codec<EffectType> CODEC = StringRepresentable.fromEnum(EffectType::values);

    private final String name;

    EffectType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Component displayName() {
        // For example, MOVE_ITEM gives the key "blockauras.effect.type.move_item".
        return Component.translatable("blockauras.effect.type." + name);
    }
}
