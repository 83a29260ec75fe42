package com.telrifen.animation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

/**
 * Action animation of the performer of a stab (front stab, backstab, front critical). The
 * performer stays locked and in action for the whole clip unless a recovery window is chained.
 */
public class StanceExecutionAnimation extends ActionAnimation
{
    public StanceExecutionAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature)
    {
        super(convertTime, accessor, armature);
        lock(Float.MAX_VALUE);
    }

    /**
     * Replaces the state spectrum with the recovery of the rear stab: the locks last for the
     * whole clip, while inaction and the combo and skill bans end when the attacker lets the
     * victim go ({@link BackstabAnimations#WITHDRAW_TICK}). Counterpart of
     * {@link PoiseStaggerAnimation#backstabGetup()}; returns this so it can be chained at
     * registration.
     */
    public StanceExecutionAnimation backstabRecovery()
    {
        return lock(BackstabAnimations.WITHDRAW_TICK / 20.0F);
    }

    /**
     * Turning and movement stay locked for the whole clip; inaction and the combo and skill bans
     * end at inactionEnd.
     */
    private StanceExecutionAnimation lock(float inactionEnd)
    {
        stateSpectrumBlueprint.clear()
            .newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
            .newTimePair(0.0F, inactionEnd)
                .addState(EntityState.INACTION, true)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addState(EntityState.SKILL_EXECUTABLE, false);
        return this;
    }
}
