/*
 * Firing modes with persisted lower-case names, translatable display names and a next method that
 * cycles through them in declaration order.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum FireMode implements StringRepresentable {
    PULSE("pulse"),
    RETRIGGER("retrigger"),
    HOLD("hold"),
    TOGGLE("toggle");

    public static final Codec<FireMode> CODEC = StringRepresentable.fromEnum(FireMode::values);

    private final String name;

    FireMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Component displayName() {
        return Component.translatable("blockauras.limits.firemode." + name);
    }

    public FireMode next() {
        FireMode[] v = values();
        // This wraps around at the end: TOGGLE has ordinal 3, and (3 + 1) % 4 = 0 gives PULSE.
        return v[(ordinal() + 1) % v.length];
    }
}
