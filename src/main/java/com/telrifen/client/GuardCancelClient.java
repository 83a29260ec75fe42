package com.telrifen.client;

import com.telrifen.event.GuardHandler;

import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Client-side guard cancel: when block is turned on during a cancellable attack
 * animation, the base layer is switched to the current living-motion animation
 * with no transition time, giving an instant cut instead of a blend.
 */
public final class GuardCancelClient {
    private GuardCancelClient() { }

    /** Instantly cancel the current attack anim when block was just pressed. */
    public static void cancel(PlayerPatch<?> patch) {
        ClientAnimator animator = patch.getClientAnimator();
        Layer.BaseLayer base = animator.baseLayer;
        // Only animations GuardHandler classifies as cancellable attacks are cut.
        if (!GuardHandler.isCancellableAttack(base.animationPlayer, patch)) return;
        // currentLivingMotion is read on the next line, after this update.
        patch.updateMotion(false);
        // A transition time of 0 switches at once instead of blending out of the attack.
        base.playAnimation(animator.getLivingMotion(patch.currentLivingMotion), patch, 0f);
    }
}
