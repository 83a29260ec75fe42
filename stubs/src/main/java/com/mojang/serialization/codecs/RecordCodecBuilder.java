// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder: builds a map codec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> field;
    private final List<RecordCodecBuilder<O, ?>> fields;
    private final Function<Object[], O> constructor;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> field,
            List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        this.getter = getter;
        this.field = field;
        this.fields = fields;
        this.constructor = constructor;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(getter, field, null, null);
    }

    @SuppressWarnings("unchecked")
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> product = builder.apply(new Instance<>());
        return Codec.of(value -> {
            Map<String, Object> out = new LinkedHashMap<>();
            product.fields.forEach(f -> f.writeFrom(value, out));
            return out;
        }, plain -> {
            if (!(plain instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + plain);
            Object[] args = new Object[product.fields.size()];
            for (int i = 0; i < args.length; i++) args[i] = product.fields.get(i).field.read((Map<String, Object>) map);
            return product.constructor.apply(args);
        });
    }

    private void writeFrom(O value, Map<String, Object> out) {
        field.write(getter.apply(value), out);
    }

    public interface F5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }

    public static final class Instance<O> {
        /**
         * Only the two- and five-field groupings exist here, while DataFixerUpper's Instance
         * offers groups of one to sixteen fields.
         */
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(List.of(a, b));
        }

        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new P5<>(List.of(a, b, c, d, e));
        }
    }

    /** The grouped fields; each arity's apply turns the read values into the record. */
    public static class P<O> {
        final List<RecordCodecBuilder<O, ?>> fields;

        P(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        RecordCodecBuilder<O, O> build(Function<Object[], O> constructor) {
            return new RecordCodecBuilder<>(null, null, fields, constructor);
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P2<O, A, B> extends P<O> {
        P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<A, B, O> f) {
            return build(a -> f.apply((A) a[0], (B) a[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P5<O, A, B, C, D, E> extends P<O> {
        P5(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F5<A, B, C, D, E, O> f) {
            return build(a -> f.apply((A) a[0], (B) a[1], (C) a[2], (D) a[3], (E) a[4]));
        }
    }
}
