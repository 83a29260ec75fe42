package com.telrifen.event;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

/**
 * Reflectively calls a public {@code takeParryStamina(float)} on entity classes that declare one.
 *
 * <p>Returns the remaining parry stamina, or {@code null} when the entity has no such method or the
 * call fails.
 */
final class NpcParryStamina {

    /**
     * Both caches are keyed by the entity's runtime class, not its declared type.
     */
    private static final Map<Class<?>, Method> METHODS = new HashMap<>();
    private static final Set<Class<?>> ABSENT = new HashSet<>();

    static Float drain(LivingEntity target, float amount) {
        Class<?> type = target.getClass();
        // Classes known to lack the method skip reflection entirely.
        if (ABSENT.contains(type)) return null;
        try {
            Method method = METHODS.get(type);
            if (method == null) {
                // Looked up per runtime class and cached.
                method = type.getMethod("takeParryStamina", float.class);
                METHODS.put(type, method);
            }
            // A return value that is not a Number throws, which also marks the class as absent.
            return ((Number) method.invoke(target, amount)).floatValue();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            // Any failure marks the class as lacking the method; it is not tried again.
            ABSENT.add(type);
            METHODS.remove(type);
            return null;
        }
    }

    /**
     * Static helper only; never instantiated.
     */
    private NpcParryStamina() {}
}
