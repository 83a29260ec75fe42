package com.telrifen.api;

import com.telrifen.event.NonEpicAttackPoise;
import com.telrifen.event.PoiseEventHandler;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Direct-call Poise entry points for non-Epic Fight damage paths.
 */
public final class ExternalHitPoise {
    /**
     * Each entry point forwards directly without checking its arguments.
     */
    private ExternalHitPoise() {
    }

    /** Opens a foreign attack for the given duration. */
    public static void beginAttack(LivingEntity attacker, ResourceLocation attackId, int durationTicks) {
        // An attack opened here stays open until endAttack or the end of the duration, as
        // NonEpicAttackPoise handles it.
        NonEpicAttackPoise.beginAttack(attacker, attackId, durationTicks);
    }

    /** Closes the attacker's open foreign attack. */
    public static void endAttack(LivingEntity attacker) {
        NonEpicAttackPoise.endAttack(attacker);
    }

    /** Binds the entity that applies the damage to a foreign attack. */
    public static void bindAttack(Entity directSource, ResourceLocation attackId) {
        // Links a projectile or other direct damage source to the attack id so its hits count
        // toward that attack.
        NonEpicAttackPoise.bindAttack(directSource, attackId);
    }

    /** Applies the attacker's weapon values for one hit, scaled by the given multipliers. */
    public static void weaponScaled(LivingEntity target, LivingEntity attacker,
                                    double poiseMultiplier, double stanceMultiplier) {
        PoiseEventHandler.applyExternalHit(target, attacker, poiseMultiplier, stanceMultiplier);
    }

    /** Applies fixed, already-computed damage for one hit. */
    public static void fixed(LivingEntity target, LivingEntity attacker, double poiseDamage,
                             double stanceDamage, boolean longStagger, @Nullable Vec3 from) {
        // The values are applied as given, and a null direction is passed through unchanged.
        PoiseEventHandler.applyExternalHitFixed(target, attacker, poiseDamage, stanceDamage, longStagger, from);
    }

    /** Applies Status Poise to the target. */
    public static boolean statusBreak(LivingEntity target, LivingEntity attacker) {
        // Returns whatever applyStatusPoise reports.
        return PoiseEventHandler.applyStatusPoise(target, attacker);
    }
}
