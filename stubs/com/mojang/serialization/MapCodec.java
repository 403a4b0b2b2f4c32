// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: one named (maybe optional) field of a record codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

/**
 * Only records field name, codec and default; DataFixerUpper's MapCodec also encodes and decodes
 * maps.
 */
public final class MapCodec<A> {
    private final String name;
    private final Codec<?> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<?> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    @Override
    public String toString() {
        return (optional ? "OptionalField[" : "Field[") + name + ": " + codec + (optional ? " = " + defaultValue : "") + "]";
    }
}
