// Stand-in for yesman.epicfight.api.client.animation.ClientAnimator: the animator of client-side patches.
package yesman.epicfight.api.client.animation;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientAnimator extends Animator {
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();

    public ClientAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
        livingAnimations.put(LivingMotions.IDLE, Animations.BIPED_IDLE);
    }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        livingAnimations.put(motion, animation);
    }

    public AssetAccessor<? extends StaticAnimation> getLivingMotion(LivingMotion motion) {
        return livingAnimations.getOrDefault(motion, Animations.BIPED_IDLE);
    }
}
