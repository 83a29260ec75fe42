/*
 * Server-side hook on the change-skill packet handling. LightRollLearning.handle gets the first
 * chance at each request, and the stock handling is skipped only when it returns true.
 */
package com.telrifen.mixin;

import com.telrifen.skill.LightRollLearning;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.network.EpicFightServerBoundPayloadHandler;
import yesman.epicfight.network.client.CPChangeSkill;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mixin(value = EpicFightServerBoundPayloadHandler.class, remap = false)
public interface LightRollLearningMixin {
	/**
	 * require = 1 makes mixin application fail if no method with this name exists in the handler
	 * class.
	 */
	@Inject(method = "lambda$handleChangeSkill$4", at = @At("HEAD"), cancellable = true, require = 1)
	private static void epicfight_poise$learn(CPChangeSkill message, ServerPlayerPatch executor, CallbackInfo ci) {
		// skillOrNull can give null for an unknown skill id, and that value is passed to handle
		// unchanged.
		if (LightRollLearning.handle(Skill.skillOrNull(message.skill()), message.skillSlot(), message.skillBookSlotIndex(), executor)) ci.cancel();
	}
}
