package com.telrifen.api;

import com.telrifen.data.MeleeImpact;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;

/**
 * Registry of providers that contribute melee impact for an attack animation.
 */
public final class MeleeHitPoise {
    /**
     * A concurrent map lets registration run during resolve. Its iteration order is unspecified,
     * so providers are merged in no fixed order.
     */
    private static final Map<ResourceLocation, BiFunction<LivingEntity, DynamicAnimation, MeleeImpact>> CONTEXTS =
            new ConcurrentHashMap<>();

    private MeleeHitPoise() {
    }

    /**
     * Registers a provider under the given key, replacing any previous one.
     */
    public static void registerContext(
            ResourceLocation key,
            BiFunction<LivingEntity, DynamicAnimation, MeleeImpact> provider) {
        CONTEXTS.put(Objects.requireNonNull(key), Objects.requireNonNull(provider));
    }

    /**
     * Merges the answers of all providers; null when none answers.
     */
    public static MeleeImpact resolve(LivingEntity attacker, DynamicAnimation animation) {
        // Null inputs give null without asking any provider.
        if (attacker == null || animation == null) return null;
        MeleeImpact result = null;
        for (BiFunction<LivingEntity, DynamicAnimation, MeleeImpact> provider : CONTEXTS.values()) {
            try {
                MeleeImpact answer = provider.apply(attacker, animation);
                // The first answer is taken as it is, and later answers are merged into it.
                if (answer != null) result = result == null ? answer : result.merge(answer);
            } catch (RuntimeException ignored) {
                // A failing provider is skipped.
            }
        }
        return result;
    }
}
