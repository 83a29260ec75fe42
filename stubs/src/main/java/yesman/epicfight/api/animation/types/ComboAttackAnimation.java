// Stand-in for yesman.epicfight.api.animation.types.ComboAttackAnimation: an attack clip of a basic-attack combo.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class ComboAttackAnimation extends AttackAnimation {
    public ComboAttackAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends ComboAttackAnimation> accessor,
            AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(convertTime, accessor, armature, phases);
    }
}
