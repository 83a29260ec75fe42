package com.telrifen.mixin;

import com.telrifen.animation.ReactionAnimation;
import com.telrifen.api.KnockdownRecovery;
import com.telrifen.event.ReactionRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.event.types.player.SkillCastEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Skill use during a reaction animation. Dodges are gated by knockdown recovery; other skills
 * are blocked while the reaction is linking or before its attack timing is reached.
 */
@Mixin(value = SkillContainer.class, remap = false)
public abstract class ReactionSkillMixin {

    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true, require = 1)
    private void epicfight_poise$recovery(
            PlayerPatch<?> patch, SkillCastEvent event, CallbackInfoReturnable<Boolean> cir) {
        ReactionAnimation reaction = ReactionRuntime.current(patch);
        Skill skill = ((SkillContainer) (Object) this).getSkill();
        // With no active reaction or an empty container, the original canUse decides.
        if (reaction == null || skill == null) return;
        // Dodges are judged only by knockdown recovery, never by the reaction timing below.
        if (skill.getCategory() == SkillCategories.DODGE) {
            if (KnockdownRecovery.active(patch) && !KnockdownRecovery.canRoll(patch)) {
                cir.setReturnValue(false); // knocked down and not yet allowed to roll
            }
            return;
        }
        AnimationPlayer player = patch.getAnimator().getPlayerFor(reaction.getAccessor());
        // Blocked while the link into the reaction plays. Skills open 0.05 s before the attack
        // timing, so attack 0.4 allows use from elapsed 0.35.
        if (player.getAnimation().get().isLinkAnimation()
                || player.getElapsedTime() + ReactionAnimation.BLEND < reaction.timing.attack()) {
            cir.setReturnValue(false);
        }
    }
}
