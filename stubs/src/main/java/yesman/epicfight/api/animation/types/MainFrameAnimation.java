// Stand-in for yesman.epicfight.api.animation.types.MainFrameAnimation: a clip that drives the whole body.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class MainFrameAnimation extends StaticAnimation {
    public MainFrameAnimation(float convertTime, AnimationManager.AnimationAccessor<? extends MainFrameAnimation> accessor,
            AssetAccessor<? extends Armature> armature) {
        super(convertTime, false, accessor, armature);
    }

    /** A main-frame clip is an action: a player's stamina regen waits again. */
    @Override
    public void begin(LivingEntityPatch<?> patch) {
        super.begin(patch);
        if (patch instanceof PlayerPatch<?> player) player.resetActionTick();
    }

    @Override
    public boolean isMainFrameAnimation() {
        return true;
    }
}
