/*
 * Reports whether a living entity is in the middle of a roll while alive, on the ground and not
 * riding anything, and clamps a height value.
 */
package com.telrifen.animation;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class MediumRollStep
{
    private MediumRollStep() {}

    public static boolean active(LivingEntity entity)
    {
        // These plain entity checks run first, so dead, airborne or riding entities skip the
        // capability lookup.
        if (!entity.isAlive() || !entity.onGround() || entity.isPassenger())
            return false;

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        return patch != null && patch.getAnimator() != null && MediumRollAnimations.current(patch);
    }

    /** Returns the larger of the original height and one minus the addition. */
    public static float height(float original, double addition)
    {
        // For example, original 0.6 and addition 0.25 gives max(0.6, 0.75) = 0.75.
        return Math.max(original, (float)(1.0D - addition));
    }
}
