// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: describes a value's shape (primitives, lists, maps, records, mapped and recursive codecs). The mod only declares codecs and never encodes or parses with them.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Primitive<>(Boolean.class);
    Codec<Integer> INT = new Primitive<>(Integer.class);
    Codec<Float> FLOAT = new Primitive<>(Float.class);
    Codec<Double> DOUBLE = new Primitive<>(Double.class);
    Codec<String> STRING = new Primitive<>(String.class);

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new MapOf<>(keyCodec, elementCodec);
    }

    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        // Calls wrapped at once, unlike DataFixerUpper, which defers that call until the codec is
        // first used.
        Recursive<A> self = new Recursive<>(name, new Object[1]);
        self.wrapped()[0] = wrapped.apply(self);
        return self;
    }

    default Codec<List<A>> listOf() { return new ListOf<>(this); }

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this, false, null); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return new MapCodec<>(name, this, true, Optional.empty()); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new MapCodec<>(name, this, true, defaultValue); }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Mapped<>(this, to, from);
    }

    record Primitive<A>(Class<A> type) implements Codec<A> {}

    record ListOf<A>(Codec<A> element) implements Codec<List<A>> {}

    record MapOf<K, V>(Codec<K> key, Codec<V> value) implements Codec<Map<K, V>> {}

    record Mapped<A, S>(Codec<A> base, Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) implements Codec<S> {}

    record Recursive<A>(String name, Object[] wrapped) implements Codec<A> {}
}
