// Stand-in for com.alrex.parcool.config.ParCoolConfig: the ParCool client setting the project reads.
package com.alrex.parcool.config;

public final class ParCoolConfig {
    private ParCoolConfig() {}

    public static final class Value<T> {
        private volatile T value;

        public Value(T value) {
            this.value = value;
        }

        public T get() {
            return this.value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static final class Client {
        private static final Client INSTANCE = new Client();

        /** The stamina kind ParCool uses (an enum constant; other mods may add their own). */
        public final Value<Object> StaminaType = new Value<>(com.alrex.parcool.common.stamina.StaminaType.PARCOOL);

        public static Client getInstance() {
            return INSTANCE;
        }
    }
}
