/*
 * Works out stance damage for an attack animation in the same way as the poise multipliers, and
 * also keeps optional flat stance damage values. get checks the identity-keyed map of animation
 * objects, then the id-keyed map, and otherwise returns 1. getFor multiplies that base by each
 * non-null factor returned by the context providers, skipping any provider that throws. getFlat is
 * a separate lookup by registry name alone. It returns null when the animation, its id or its
 * entry is missing, so callers can tell that no flat value is set.
 */
package com.telrifen.api;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

public final class StanceAttackMultipliers {
    private static final Map<StaticAnimation, Double> MULTIPLIERS = new IdentityHashMap<>();
    /**
     * Flat values are keyed only by registry name; they have no identity-keyed variant.
     */
    private static final Map<ResourceLocation, Double> FLAT = new HashMap<>();

    private StanceAttackMultipliers() {
    }

    public static void registerFlat(ResourceLocation animationId, double flatStanceDamage) {
        FLAT.put(animationId, flatStanceDamage);
    }

    public static Double getFlat(DynamicAnimation animation) {
        if (animation == null) return null;
        ResourceLocation id = animation.getRegistryName();
        // The result is null rather than 0 when no entry exists, so a registered flat value of 0
        // can still be told apart from no value.
        return id == null ? null : FLAT.get(id);
    }

    private static final Map<ResourceLocation, Double> MULTIPLIERS_BY_ID = new HashMap<>();

    public static void register(AnimationManager.AnimationAccessor<? extends StaticAnimation> attackAnimation, double multiplier) {
        var animation = attackAnimation.get();
        // The accessor is resolved once at registration, and the identity map matches only that
        // instance.
        MULTIPLIERS.put(animation, multiplier);
    }

    public static void registerMultiplier(ResourceLocation animationId, double multiplier) {
        MULTIPLIERS_BY_ID.put(animationId, multiplier);
    }

    public static double get(DynamicAnimation animation) {
        if (animation == null) {
            return 1;
        }

        // An object entry takes precedence over an id entry; with neither present, the result
        // falls through to 1.
        Double byObject = MULTIPLIERS.get(animation);
        if (byObject != null) {
            return byObject;
        }

        if (!MULTIPLIERS_BY_ID.isEmpty()) {
            ResourceLocation id = animation.getRegistryName();
            if (id != null) {
                Double byId = MULTIPLIERS_BY_ID.get(id);
                if (byId != null) {
                    return byId;
                }
            }
        }

        return 1;
    }

    public static void registerContext(ResourceLocation key, BiFunction<LivingEntity, DynamicAnimation, Double> provider) {
        CONTEXTS.put(key, provider);
    }

    private static final Map<ResourceLocation, BiFunction<LivingEntity, DynamicAnimation, Double>> CONTEXTS =
            new ConcurrentHashMap<>();

    public static double getFor(LivingEntity attacker, DynamicAnimation animation) {
        // Example: a base of 2 with context factors 0.5 and 3 gives 3.0; a provider that throws or
        // returns null leaves the value unchanged.
        double multiplier = get(animation);

        for (var provider : CONTEXTS.values()) {
            try {
                Double factor = provider.apply(attacker, animation);
                if (factor != null) {
                    multiplier *= factor;
                }
            } catch (RuntimeException ignored) {
            }
        }
        return multiplier;
    }
}
