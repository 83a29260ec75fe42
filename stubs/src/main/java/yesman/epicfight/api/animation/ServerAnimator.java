// Stand-in for yesman.epicfight.api.animation.ServerAnimator: the animator of server-side patches.
package yesman.epicfight.api.animation;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ServerAnimator extends Animator {
    public final AnimationPlayer animationPlayer = baseLayer.animationPlayer;

    public ServerAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }
}
