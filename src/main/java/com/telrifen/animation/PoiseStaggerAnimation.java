/*
 * An action animation whose constructor rebuilds the state spectrum in two phases. Turning and
 * movement stay locked for the whole clip, while inaction, hurt level 1 and the combo and skill
 * blocks last only until cancelEnd. end releases the entity's stagger root before the superclass
 * runs its own end handling. backstabGetup swaps in fixed phase times and returns the same
 * instance.
 */
package com.telrifen.animation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Action animation that locks turning and movement for the whole clip and releases the
 * entity's stagger root when it ends.
 */
public class PoiseStaggerAnimation extends ActionAnimation
{
    public PoiseStaggerAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature)
    {
        // Float.MAX_VALUE as cancelEnd keeps the inaction phase for the entire clip.
        this(convertTime, Float.MAX_VALUE, accessor, armature);
    }

    /**
     * @param cancelEnd end of the phase with inaction, hurt level 1 and no combo attacks or skills
     */
    public PoiseStaggerAnimation(float convertTime, float cancelEnd,
            AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature)
    {
        super(convertTime, accessor, armature);

        // clear() discards any states the superclass set up, so only the pairs below apply.
        stateSpectrumBlueprint.clear()
            .newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
            .newTimePair(0.0F, cancelEnd)
                .addState(EntityState.INACTION, true)
                .addState(EntityState.HURT_LEVEL, 1)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addState(EntityState.SKILL_EXECUTABLE, false);
    }

    @Override public void end(LivingEntityPatch<?> entityPatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd)
    {
        // end takes isEnd without checking it, so the release runs whether the clip finished or
        // was interrupted.
        com.telrifen.event.StaggerRoot.release(entityPatch.getOriginal());
        super.end(entityPatch, nextAnimation, isEnd);
    }

    /** Replaces the state spectrum with the phase timing of the backstab get-up clip. */
    public PoiseStaggerAnimation backstabGetup()
    {
        // Times are in clip seconds. Skills, hurt level and inaction lift first at 3.45, combos at
        // 5.05, and the turning and movement locks last until 5.116667.
        stateSpectrumBlueprint.clear()
            .newTimePair(0.0F, 5.116667F)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
            .newTimePair(0.0F, 5.05F)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
            .newTimePair(0.0F, 3.45F)
                .addState(EntityState.SKILL_EXECUTABLE, false)
                .addState(EntityState.HURT_LEVEL, 1)
                .addState(EntityState.INACTION, true);
        // Returning this lets the call be chained on a new instance inside an accessor factory.
        return this;
    }
}
