/*
 * Defines an attack animation on the biped armature with one main-hand phase that uses the
 * right-hand tool joint. From time 0 to 1 it locks turning and movement, marks the entity as in
 * action, and disables living-motion updates, combos and skills. Its play speed is fixed at 1.
 */
package com.telrifen.animation;

import net.minecraft.world.InteractionHand;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class BackstabAttemptAnimation extends AttackAnimation {
    public BackstabAttemptAnimation(
            float convertTime,
            AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        // The last timing value is Float.MAX_VALUE, so the phase never closes by time alone.
        super(convertTime, accessor, armature,
                new Phase(0.0f, 0.0f, 0.6f, 0.7f, 1.0f, Float.MAX_VALUE,
                        InteractionHand.MAIN_HAND,
                        Armatures.BIPED.get().toolR, null));
        // These states cover animation time 0 to 1 and replace the entries already in the
        // blueprint for the same factors.
        newTimePair(0.0f, 1.0f)
                .addStateRemoveOld(EntityState.TURNING_LOCKED, true)
                .addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true)
                .addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false)
                .addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addStateRemoveOld(EntityState.SKILL_EXECUTABLE, false)
                .addStateRemoveOld(EntityState.INACTION, true);
    }

    /**
     * Attack speed and the passed animation are ignored, so the animation always plays at normal
     * speed.
     */
    @Override
    public float getPlaySpeed(LivingEntityPatch<?> patch, DynamicAnimation dynamicAnimation) {
        return 1.0f;
    }
}
