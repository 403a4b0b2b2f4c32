// Stand-in for Minecraft's net.minecraft.util.StringRepresentable: a value with a stable serialized name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new LinkedHashMap<>();

        EnumCodec(E[] values) {
            for (E e : values) byName.put(e.getSerializedName(), e);
        }

        public E byName(String name) { return name == null ? null : byName.get(name); }

        public E byName(String name, E defaultValue) {
            E e = byName(name);
            return e == null ? defaultValue : e;
        }
    }
}
