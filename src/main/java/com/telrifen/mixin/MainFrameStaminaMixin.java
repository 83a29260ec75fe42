/*
 * Keeps MainFrameAnimation.begin from pushing back stamina regeneration in two cases. When the
 * player is hurt, or when the animation is a DrinkingAnimation, the regen wait ticks are saved
 * before resetActionTick and put back after it.
 */
package com.telrifen.mixin;

import com.telrifen.animation.DrinkingAnimation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.api.animation.types.MainFrameAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mixin(value = MainFrameAnimation.class, remap = false)
public class MainFrameStaminaMixin {
	@Redirect(method = "begin", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/entitypatch/player/PlayerPatch;resetActionTick()V"), remap = false)
	private void epicfight_poise$preserveRegenOnHit(PlayerPatch<?> player) {
		// Both values are read before the reset so the prior wait can be restored afterwards.
		boolean hurt = player.getEntityState().hurt();
		int waitTicks = player.getStaminaRegenAwaitTicks();
		player.resetActionTick();
		// The cast through Object lets instanceof test the mixin target's runtime type.
		if (hurt || (Object) this instanceof DrinkingAnimation) player.setStaminaRegenAwaitTicks(waitTicks);
	}
}
