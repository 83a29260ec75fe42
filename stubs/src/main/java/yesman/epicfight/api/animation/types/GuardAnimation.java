// Stand-in for yesman.epicfight.api.animation.types.GuardAnimation: a guard pose or guard-hit clip.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class GuardAnimation extends MainFrameAnimation {
    /** The entity is held in place, without combo attacks, for the first linkAnimationTime seconds. */
    public GuardAnimation(float convertTime, float linkAnimationTime, AnimationManager.AnimationAccessor<? extends GuardAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, accessor, armature);
        stateSpectrumBlueprint.newTimePair(0.0F, linkAnimationTime)
                .addState(EntityState.TURNING_LOCKED, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addState(EntityState.INACTION, true);
    }
}
