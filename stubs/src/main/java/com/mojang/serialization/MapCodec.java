// Stand-in for com.mojang.serialization.MapCodec: reads and writes a value as entries of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The library's MapCodec decodes through DynamicOps and reports errors in a DataResult, but this
 * one reads plain maps and reports no errors.
 */
public abstract class MapCodec<A> {
    public abstract A read(Map<String, Object> in);

    public abstract void write(A value, Map<String, Object> out);

    public static <A> MapCodec<A> of(Function<Map<String, Object>, A> reader, BiConsumer<A, Map<String, Object>> writer) {
        return new MapCodec<>() {
            @Override
            public A read(Map<String, Object> in) {
                return reader.apply(in);
            }

            @Override
            public void write(A value, Map<String, Object> out) {
                writer.accept(value, out);
            }
        };
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(in -> to.apply(read(in)), (value, out) -> write(from.apply(value), out));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
