/*
 * Keeps static registries of poise bonuses for animations and entities and folds them into one
 * Bonus value. get looks up a fixed bonus by an animation's registry name, while contexts and
 * exactContexts apply each provider in their map to an entity, add up extraPoise and OR together
 * hyperArmor. exactContexts checks each result and swaps out any provider that throws or returns a
 * negative, non-finite or overflowing amount; contexts only skips providers that throw. Whenever
 * nothing accrues, callers get the shared NONE instance back.
 */
package com.telrifen.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.DynamicAnimation;

public final class AnimationPoiseBonuses {
    public record Bonus(double extraPoise, boolean hyperArmor) {}

    /**
     * Returned for "no bonus" and compared by reference in the summing loops, so providers that
     * return this instance are skipped without any arithmetic.
     */
    public static final Bonus NONE = new Bonus(0, false);
    private static final Map<ResourceLocation, Bonus> BONUSES = new HashMap<>();
    /**
     * Insertion-ordered, so contexts applies providers in the order they were registered.
     */
    private static final Map<ResourceLocation, Function<LivingEntity, Bonus>> CONTEXTS = new LinkedHashMap<>();
    /**
     * A concurrent map, so exactContexts can call replace on an entry while it is iterating over
     * the same map.
     */
    private static final Map<ResourceLocation, Function<LivingEntity, Bonus>> EXACT_CONTEXTS = new ConcurrentHashMap<>();
    /**
     * Stands in for a provider that failed; it returns NONE, so later calls skip that key.
     */
    private static final Function<LivingEntity, Bonus> DISABLED_EXACT = entity -> NONE;

    private AnimationPoiseBonuses() {
    }

    public static void registerBonus(ResourceLocation animationId, double extraPoise) {
        registerBonus(animationId, extraPoise, false);
    }

    public static void registerBonus(ResourceLocation animationId, double extraPoise, boolean hyperArmor) {
        // Registering the same id again overwrites the earlier bonus.
        BONUSES.put(animationId, new Bonus(extraPoise, hyperArmor));
    }

    public static void registerContext(ResourceLocation key, Function<LivingEntity, Bonus> context) {
        CONTEXTS.put(key, context);
    }

    public static void registerExactContext(ResourceLocation key, Function<LivingEntity, Bonus> context) {
        if (key == null || context == null) {
            throw new IllegalArgumentException("An exact poise context requires a key and provider");
        }
        EXACT_CONTEXTS.put(key, context);
    }

    public static Bonus exactContexts(LivingEntity entity) {
        if (entity == null || EXACT_CONTEXTS.isEmpty()) return NONE;
        double poise = 0;
        boolean hyper = false;
        for (var entry : EXACT_CONTEXTS.entrySet()) {
            var provider = entry.getValue();
            Bonus bonus;
            try {
                bonus = provider.apply(entity);
            } catch (RuntimeException | LinkageError failure) {
                // This three-argument replace only takes effect while the key still maps to this
                // provider, so a provider registered again under the key in the meantime is kept.
                EXACT_CONTEXTS.replace(entry.getKey(), provider, DISABLED_EXACT);
                continue;
            }
            if (bonus == null || bonus == NONE) continue;
            double total = poise + bonus.extraPoise();
            // Example: with poise 5, a bonus of 3 gives total 8 and is accepted, but a bonus of -1
            // disables that provider and poise stays 5; a sum that overflows to infinity is
            // rejected the same way.
            if (!Double.isFinite(bonus.extraPoise()) || bonus.extraPoise() < 0 || !Double.isFinite(total)) {
                EXACT_CONTEXTS.replace(entry.getKey(), provider, DISABLED_EXACT);
                continue;
            }
            poise = total;
            hyper |= bonus.hyperArmor();
        }
        // Because NONE comes back for a zero result, callers can test the result with == NONE.
        return poise == 0 && !hyper ? NONE : new Bonus(poise, hyper);
    }

    public static Bonus contexts(LivingEntity entity) {
        if (entity == null || CONTEXTS.isEmpty()) return NONE;
        double poise = 0;
        boolean hyper = false;
        for (var context : CONTEXTS.values()) {
            Bonus bonus;
            try {
                bonus = context.apply(entity);
            } catch (RuntimeException ignored) {
                continue;
            }
            if (bonus == null || bonus == NONE) continue;
            poise += bonus.extraPoise();
            hyper |= bonus.hyperArmor();
        }
        return poise == 0 && !hyper ? NONE : new Bonus(poise, hyper);
    }

    public static Bonus get(DynamicAnimation animation) {
        // Returning early on an empty map avoids looking up the registry name when nothing is
        // registered.
        if (animation == null || BONUSES.isEmpty()) return NONE;
        ResourceLocation id = animation.getRegistryName();
        if (id == null) return NONE;
        Bonus bonus = BONUSES.get(id);
        return bonus == null ? NONE : bonus;
    }

    public static boolean isEmpty() {
        return BONUSES.isEmpty() && CONTEXTS.isEmpty() && EXACT_CONTEXTS.isEmpty();
    }
}
