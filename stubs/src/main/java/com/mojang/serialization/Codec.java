// Stand-in for com.mojang.serialization.Codec: reads and writes a value as plain Java data.
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Double> DOUBLE = of(v -> v, o -> ((Number) o).doubleValue());
    Codec<Float> FLOAT = of(v -> v, o -> ((Number) o).floatValue());
    Codec<Integer> INT = of(v -> v, o -> ((Number) o).intValue());
    Codec<Long> LONG = of(v -> v, o -> ((Number) o).longValue());
    Codec<Boolean> BOOL = of(v -> v, o -> o instanceof Boolean b ? b : ((Number) o).intValue() != 0);
    Codec<String> STRING = of(v -> v, o -> (String) o);

    /** To plain data (see DynamicOps). */
    Object write(A value);

    A read(Object plain);

    static <A> Codec<A> of(Function<A, Object> writer, Function<Object, A> reader) {
        return new Codec<>() {
            @Override
            public Object write(A value) {
                return writer.apply(value);
            }

            @Override
            public A read(Object plain) {
                return reader.apply(plain);
            }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return DataResult.success(ops.fromPlain(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error("Cannot encode " + value + ": " + e);
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return DataResult.success(read(ops.toPlain(input)));
        } catch (RuntimeException e) {
            return DataResult.error("Cannot decode " + input + ": " + e);
        }
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), o -> to.apply(read(o)));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((Map<String, Object> in) -> {
            if (!in.containsKey(name)) throw new IllegalArgumentException("No key " + name);
            return read(in.get(name));
        }, (value, out) -> out.put(name, write(value)));
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(in -> in.containsKey(name) ? Optional.of(read(in.get(name))) : Optional.empty(),
                (value, out) -> value.ifPresent(v -> out.put(name, write(v))));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // Writes the value even when it equals the default; DataFixerUpper leaves such a field out
        // when encoding.
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), Optional::ofNullable);
    }
}
