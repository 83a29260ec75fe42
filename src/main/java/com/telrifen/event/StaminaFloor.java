/*
 * Lifts an attribute to at least a required value by keeping one ADD_VALUE modifier under a
 * caller-given id and leaving every other modifier in place. apply sanitizes the target and
 * returns early when the value already meets it and no modifier of its own exists. Otherwise
 * requiredAddition works out the flat amount needed around the other modifiers. The modifier is
 * replaced only when that amount or its operation changed, and it is removed when nothing is
 * needed.
 */
package com.telrifen.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Guarantees a minimum stamina pool without discarding other modifiers.
 */
public final class StaminaFloor {
    private StaminaFloor() {}

    public static void apply(AttributeInstance instance, ResourceLocation id, double requiredMaximum) {
        AttributeModifier existing = instance.getModifier(id);
        double requiredFinal = instance.getAttribute().value().sanitizeValue(requiredMaximum);
        // No modifier of our own and a value already at the floor means nothing has to change.
        if (existing == null && instance.getValue() >= requiredFinal) return;

        double delta = requiredAddition(instance, id, requiredMaximum);
        if (existing == null && delta == 0.0) return;
        // An identical ADD_VALUE modifier is left alone, so repeated calls with the same inputs
        // don't remove and re-add it.
        if (existing != null
                && existing.operation() == AttributeModifier.Operation.ADD_VALUE
                && existing.amount() == delta) {
            return;
        }

        if (existing != null) instance.removeModifier(id);
        if (delta != 0.0) {
            instance.addTransientModifier(new AttributeModifier(id, delta, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Rebuilds (base + adds) × (1 + sum of base multipliers) × product of (1 + total multipliers),
     * skipping the modifier under id, then solves for the flat addition that reaches the sanitized
     * floor. Example: base 10, one +0.5 base multiplier, floor 30 gives 30 / 1.5 − 10 = 10.
     */
    private static double requiredAddition(AttributeInstance instance, ResourceLocation id, double requiredMaximum) {
        double base = instance.getBaseValue();
        double baseMultiplier = 1.0;
        double totalMultiplier = 1.0;
        for (AttributeModifier modifier : instance.getModifiers()) {
            if (modifier.id().equals(id)) continue;
            switch (modifier.operation()) {
                case ADD_VALUE -> base += modifier.amount();
                case ADD_MULTIPLIED_BASE -> baseMultiplier += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> totalMultiplier *= (1.0 + modifier.amount());
            }
        }
        double multiplier = baseMultiplier * totalMultiplier;
        // Non-finite sums or a zero or negative multiplier make the division below meaningless, so
        // no addition is requested.
        if (!Double.isFinite(base) || !Double.isFinite(multiplier) || multiplier <= 0.0) return 0.0;

        Attribute attribute = instance.getAttribute().value();
        double floor = attribute.sanitizeValue(requiredMaximum);
        if (attribute.sanitizeValue(base * multiplier) >= floor) return 0.0;

        double delta = floor / multiplier - base;
        return Double.isFinite(delta) ? Math.max(0.0, delta) : 0.0;
    }
}
