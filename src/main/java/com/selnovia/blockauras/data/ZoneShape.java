/*
 * The shapes a zone can take, serialized by lowercase name through CODEC.
 */
package com.selnovia.blockauras.data;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

public enum ZoneShape implements StringRepresentable {
    SPHERE("sphere"),
    CUBE("cube");

    public static final Codec<ZoneShape> CODEC = StringRepresentable.fromEnum(ZoneShape::values);

    private final String name;

    ZoneShape(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * A forgiving parse that trims the input and ignores case, so " Cube " gives CUBE, while null,
     * blank or unknown input gives SPHERE.
     */
    public static ZoneShape byName(String raw) {
        if (raw == null || raw.isBlank()) return SPHERE;
        for (ZoneShape s : values()) {
            if (s.name.equalsIgnoreCase(raw.trim())) return s;
        }
        return SPHERE;
    }
}
