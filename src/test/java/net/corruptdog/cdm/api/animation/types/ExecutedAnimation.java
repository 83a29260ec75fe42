// Stand-in, for the tests, for cdmoveset's base class of the animations a target plays while it is executed.
package net.corruptdog.cdm.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ExecutedAnimation extends ActionAnimation {
    public ExecutedAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends ExecutedAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, accessor, armature);
    }
}
