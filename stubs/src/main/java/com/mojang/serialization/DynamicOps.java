// Stand-in for com.mojang.serialization.DynamicOps: converts a data format to and from plain Java values.
package com.mojang.serialization;

/** Plain values: Map<String, Object>, List<Object>, Number, Boolean, String. */
public interface DynamicOps<T> {
    T fromPlain(Object plain);

    Object toPlain(T value);
}
