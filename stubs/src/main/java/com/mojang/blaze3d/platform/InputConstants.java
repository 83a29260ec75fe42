// Stand-in for com.mojang.blaze3d.platform.InputConstants: key identities and key-down queries.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> KEYS_DOWN = ConcurrentHashMap.newKeySet();

    /** The physical state of a keyboard key; no native window here, so it is the state set below. */
    public static boolean isKeyDown(long window, int key) { return KEYS_DOWN.contains(key); }

    /** Stand-in only: presses or releases a keyboard key. */
    public static void setKeyDown(int key, boolean down) {
        if (down) KEYS_DOWN.add(key); else KEYS_DOWN.remove(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    /** One per type and value, so equals is identity. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) { this.type = type; this.value = value; }

        public Type getType() { return type; }

        public int getValue() { return value; }

        @Override
        public String toString() { return type + ":" + value; }
    }
}
