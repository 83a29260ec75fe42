/*
 * Ties GuardSkill to the medium roll. A guard cannot start while guardLocked holds. When guarding
 * begins during a medium roll after that lock has lifted, the roll animation is stopped so the
 * guard takes over.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAnimations;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mixin(value = GuardSkill.class, remap = false)
public abstract class MediumRollGuardMixin {
	@Inject(method = "isExecutableState", at = @At("HEAD"), cancellable = true, require = 1)
	private void epicfight_poise$guardWindow(PlayerPatch<?> playerpatch, CallbackInfoReturnable<Boolean> cir) {
		// When not locked nothing is set, and the original executable check decides.
		if (MediumRollAnimations.guardLocked(playerpatch)) cir.setReturnValue(false);
	}

	@Inject(method = "startHolding", at = @At("TAIL"), require = 1)
	private void epicfight_poise$leaveRecovery(SkillContainer container, CallbackInfo ci) {
		PlayerPatch<?> playerpatch = container.getExecutor();
		// Returns unless a medium roll is playing and the guard lock has already lifted.
		if (!MediumRollAnimations.current(playerpatch) || MediumRollAnimations.guardLocked(playerpatch)) return;
		playerpatch.stopPlaying(playerpatch.getAnimator().getPlayerFor(null).getRealAnimation());
		// Refreshes the entity state right after stopping, so the roll's state factors no longer
		// apply.
		playerpatch.updateEntityState();
	}
}
