/*
 * Decides whether the reaction animation currently playing on an Epic Fight patch is a knockdown
 * or get-up reaction this class owns. For owned reactions, it also decides when the entity may
 * roll out and when attacks stay blocked. Ownership comes from the reaction timing, and both gates
 * compare the animation player's elapsed time plus the reaction blend against a timing threshold.
 */
package com.telrifen.api;

import com.telrifen.animation.ReactionAnimation;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.data.ReactionSafety;
import com.telrifen.event.ReactionRuntime;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Recovery rules for knockdown and get-up reactions.
 */
public final class KnockdownRecovery {
    private KnockdownRecovery() {
    }

    /**
     * Gathers the entity's ground, fluid, climbing, riding, flying, gravity and levitation flags
     * and passes them to ReactionSafety.
     */
    public static boolean waitsForLanding(LivingEntity entity) {
        return ReactionSafety.waitsForLanding(
                entity.onGround(), entity.isInWaterOrBubble() || entity.isInLava(), entity.onClimbable(),
                entity.isPassenger(), entity instanceof Player player && player.getAbilities().flying,
                entity.isNoGravity(), entity.hasEffect(MobEffects.LEVITATION));
    }

    /**
     * Owned when the timing has a positive fall end, is an air reaction, or has a name starting
     * with getup_.
     */
    public static boolean owns(ReactionAnimations.Timing timing) {
        return timing.fallEnd() > 0.0F || timing.air() || timing.name().startsWith("getup_");
    }

    /** Dodge time, rounded up to a whole tick for owned reactions. */
    public static float rollTime(ReactionAnimations.Timing timing) {
        // Rounds up to whole ticks. For example, dodge 0.43 gives 8.6 ticks, rounded up to 9,
        // which is 0.45 s. The 1e-4 subtraction keeps near-exact tick values from rounding up one
        // tick too far.
        return owns(timing) ? (float) (Math.ceil(timing.dodge() * 20.0 - 1.0E-4) / 20.0)
                : timing.dodge();
    }

    private static ReactionAnimation current(LivingEntityPatch<?> patch) {
        return patch == null || patch.getAnimator() == null
                ? null : ReactionRuntime.current(patch);
    }

    public static boolean active(LivingEntityPatch<?> patch) {
        ReactionAnimation reaction = current(patch);
        return reaction != null && owns(reaction.timing);
    }

    /**
     * Never allows a roll from air reactions, or when the entity is off the ground, in water or
     * lava, climbing, riding or protected. After that it needs a non-link animation whose elapsed
     * time plus blend has reached rollTime, with a 1e-5 tolerance.
     */
    public static boolean canRoll(LivingEntityPatch<?> patch) {
        ReactionAnimation reaction = current(patch);
        if (reaction == null || !owns(reaction.timing) || reaction.timing.air()) return false;
        LivingEntity entity = patch.getOriginal();
        if (!entity.onGround() || entity.isInWater() || entity.isInLava()
                || entity.onClimbable() || entity.isPassenger()
                || ReactionRuntime.protectedTarget(entity)) {
            return false;
        }
        AnimationPlayer clock = patch.getAnimator().getPlayerFor(null);
        return !clock.getAnimation().get().isLinkAnimation()
                && clock.getElapsedTime() + ReactionAnimation.BLEND + 1.0E-5F >= rollTime(reaction.timing);
    }

    /**
     * Attacks are blocked in the air, off the ground, during a link animation
     * and before the reaction's attack time.
     */
    public static boolean attackBlocked(LivingEntityPatch<?> patch) {
        ReactionAnimation reaction = current(patch);
        if (reaction == null || !owns(reaction.timing)) return false;

        AnimationPlayer clock = patch.getAnimator().getPlayerFor(null);
        return reaction.timing.air()
                || !patch.getOriginal().onGround()
                || clock.getAnimation().get().isLinkAnimation()
                || clock.getElapsedTime() + ReactionAnimation.BLEND + 1.0E-5F < reaction.timing.attack();
    }
}
