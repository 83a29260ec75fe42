/*
 * Keeps an execution damage multiplier as one float tag in the attacker's persistent entity data.
 * Reads fall back to 1.0 when the tag is absent, and clearing removes the tag.
 */
package com.telrifen.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * Execution damage multiplier published in the attacker's persistent data.
 */
public final class ExecutionSignal {
    public static final String DAMAGE_MULT = "epicfight_poise:execution_damage_mult";

    private ExecutionSignal() {
    }

    public static float damageMultiplier(LivingEntity attacker) {
        CompoundTag data = attacker.getPersistentData();
        // Checking contains keeps a missing key at a neutral 1.0 instead of the 0.0 that getFloat
        // returns for an absent tag.
        return data.contains(DAMAGE_MULT) ? data.getFloat(DAMAGE_MULT) : 1.0F;
    }

    public static void setDamageMultiplier(LivingEntity attacker, float value) {
        attacker.getPersistentData().putFloat(DAMAGE_MULT, value);
    }

    public static void clearDamageMultiplier(LivingEntity attacker) {
        attacker.getPersistentData().remove(DAMAGE_MULT);
    }
}
