package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/**
 * Decides how we combine the conditions inside a {@link TriggerSet}:
 * <ul>
 *   <li>{@link #ALL} &mdash; every condition must hold (logical AND)</li>
 *   <li>{@link #ANY} &mdash; at least one condition must hold (logical OR)</li>
 * </ul>
 */
public enum MatchMode implements StringRepresentable {
    ALL("all"),
    ANY("any");

    /**
     * Encodes by the lowercase names below. Renaming them breaks saved data and the translation
     * keys built in displayName.
     */
    public static final Codec<MatchMode> CODEC = StringRepresentable.fromEnum(MatchMode::values);

    private final String name;

    MatchMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public Component displayName() {
        // Key is derived from the serialized name, e.g. blockauras.trigger.match.any.
        return Component.translatable("blockauras.trigger.match." + name);
    }

    /** Toggle helper (all &harr; any). */
    public MatchMode toggle() {
        return this == ALL ? ANY : ALL;
    }
}
