/*
 * Cancels ParCool action attempts while an Epic Fight player is still in a reaction animation. It
 * picks a time gate by action type and cancels unless the reaction's elapsed time plus a blend
 * allowance has reached that gate.
 */
package com.telrifen.compat.parcool;

import com.alrex.parcool.api.action.ParCoolActionEvent;
import com.telrifen.animation.ReactionAnimation;
import com.telrifen.event.ReactionRuntime;

import net.neoforged.bus.api.SubscribeEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class ParCool4Actions {

    @SubscribeEvent
    public static void starting(final ParCoolActionEvent.TryToStart event) {
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(event.getPlayer(), PlayerPatch.class);
        // Players without an Epic Fight patch, or with no reaction playing, act freely.
        if (patch == null) return;
        ReactionAnimation reaction = ReactionRuntime.current(patch);
        if (reaction == null) return;
        /* While a reaction plays, dodges wait for its dodge timing and every
         * other action for its walk timing; link animations always block. */
        boolean dodging = event.getAction().getClass().getName()
                .equals("com.alrex.parcool.common.action.impl.Dodge");
        float gate = dodging ? reaction.timing.dodge() : reaction.timing.walk();
        AnimationPlayer animationPlayer = patch.getAnimator().getPlayerFor(reaction.getAccessor());
        // Example: with a gate of 0.6, elapsed time plus BLEND of 0.55 cancels the attempt, while
        // 0.6 lets it start.
        if (animationPlayer.getAnimation().get().isLinkAnimation()
                || animationPlayer.getElapsedTime() + ReactionAnimation.BLEND < gate) {
            event.setCanceled(true);
        }
    }
}
