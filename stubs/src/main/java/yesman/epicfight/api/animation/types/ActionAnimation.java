// Stand-in for yesman.epicfight.api.animation.types.ActionAnimation: a clip that holds the entity in action.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ActionAnimation extends MainFrameAnimation {
    public ActionAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, accessor, armature);
        stateSpectrumBlueprint.newTimePair(0.0F, Float.MAX_VALUE)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false)
                .addState(EntityState.CAN_BASIC_ATTACK, false)
                .addState(EntityState.COMBO_ATTACKS_DOABLE, false)
                .addState(EntityState.SKILL_EXECUTABLE, false)
                .addState(EntityState.INACTION, true);
    }
}
