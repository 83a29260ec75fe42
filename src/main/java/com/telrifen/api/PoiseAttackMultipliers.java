/*
 * Works out the poise damage multiplier for an attack animation. get first looks for an entry
 * keyed by the exact animation object, then an entry keyed by its registry name, and otherwise
 * returns 1. getFor multiplies that base by each non-null factor from the context providers,
 * skipping any provider that throws. Example: a base of 1.5 with providers returning 2 and null
 * gives 3.0.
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

public final class PoiseAttackMultipliers {
    /**
     * Identity-keyed, so an entry matches only the same animation instance that the accessor
     * returned at registration.
     */
    private static final Map<StaticAnimation, Double> MULTIPLIERS = new IdentityHashMap<>();

    private PoiseAttackMultipliers() {
    }

    private static final Map<ResourceLocation, Double> MULTIPLIERS_BY_ID = new HashMap<>();

    public static void register(AnimationManager.AnimationAccessor<? extends StaticAnimation> attackAnimation, double multiplier) {
        var animation = attackAnimation.get();
        // The accessor is resolved here, at registration, and that instance becomes the key.
        MULTIPLIERS.put(animation, multiplier);
    }

    public static void registerMultiplier(ResourceLocation animationId, double multiplier) {
        MULTIPLIERS_BY_ID.put(animationId, multiplier);
    }

    public static double get(DynamicAnimation animation) {
        if (animation == null) {
            return 1;
        }

        // An object entry wins over an id entry for the same animation.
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
        // The attacker is passed to providers as given, with no null check.
        double multiplier = get(animation);

        for (var provider : CONTEXTS.values()) {
            try {
                Double factor = provider.apply(attacker, animation);
                // A null factor leaves the multiplier unchanged, the same as a factor of 1.
                if (factor != null) {
                    multiplier *= factor;
                }
            } catch (RuntimeException ignored) {
            }
        }
        return multiplier;
    }
}
