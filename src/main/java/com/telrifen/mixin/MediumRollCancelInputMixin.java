/*
 * Lets the local player cut a medium roll short by moving or jumping. At the head of
 * ControlEngine.inputTick, the roll's profile gives jump and movement thresholds. Once elapsed
 * time passes one of them and matching input is held, the base layer switches to the living-motion
 * animation, the server is told to stop the roll, and a jump is flagged. The STORE hook later in
 * the same inputTick reads that flag and writes jumping back into the stored input state.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAnimations;
import com.telrifen.api.RollRuntime;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPAnimatorControl;
import yesman.epicfight.network.common.AbstractAnimatorControl;

@Mixin(ControlEngine.class)
public abstract class MediumRollCancelInputMixin {
	/**
	 * Per-tick flag, cleared first in every inputTick and set only when a jump caused the cancel.
	 */
	@Unique private boolean epicfight_poise$restoreJump;

	@Inject(method = "inputTick", at = @At("HEAD"), remap = false, require = 1)
	private void epicfight_poise$cancelRecovery(Input clientInput, CallbackInfoReturnable<PlayerInputState> ci) {
		this.epicfight_poise$restoreJump = false;
		LocalPlayerPatch playerpatch = ((ControlEngine) (Object) this).getPlayerPatch();
		if (playerpatch == null || !MediumRollAnimations.current(playerpatch)) return;
		AnimationPlayer info = playerpatch.getAnimator().getPlayerFor(null);
		// Nothing happens while a link animation is playing; only the roll clip itself counts.
		if (info.getAnimation().get().isLinkAnimation()) return;
		RollRuntime.Profile profile = RollRuntime.profile(info.getRealAnimation().get());
		if (profile == null) return;

		PlayerInputState state = InputManager.getInputState(clientInput);
		LocalPlayer localPlayer = playerpatch.getOriginal();
		// The 0.00001f tolerance lets an elapsed time just under the threshold through despite
		// float rounding. For example, a threshold of 0.3 passes at 0.29999998. A jump also needs
		// the player on the ground and not in water or lava, not climbing, gliding, riding,
		// spectating or flying.
		boolean jump = state.jumping() && info.getElapsedTime() + 0.00001f >= profile.clipTime(profile.jumpTicks()) && localPlayer.onGround()
				&& !localPlayer.isInWater() && !localPlayer.isInLava() && !localPlayer.onClimbable() && !localPlayer.isFallFlying() && !localPlayer.isPassenger()
				&& !localPlayer.isSpectator() && !localPlayer.getAbilities().flying;
		// Opposing keys cancel out. Holding up and down together, with no side key, gives no
		// movement.
		boolean move = info.getElapsedTime() + 0.00001f >= profile.clipTime(profile.movementTicks()) && (state.up() != state.down() || state.left() != state.right());
		if (!jump && !move) return;

		AssetAccessor<? extends StaticAnimation> roll = info.getRealAnimation();
		// Refreshes motion first so the currentLivingMotion read next matches the present state.
		playerpatch.updateMotion(false);
		ClientAnimator animator = playerpatch.getClientAnimator();
		AssetAccessor<? extends StaticAnimation> idle = animator.getLivingMotion(playerpatch.currentLivingMotion);
		// If that motion has no animation, the method returns before stopping the roll on either
		// side.
		if (idle == null) return;
		animator.baseLayer.playAnimation(idle, playerpatch, 0.0f);
		playerpatch.updateEntityState();
		// Uses the roll captured before the local switch, because getRealAnimation would now
		// return the new animation.
		EpicFightNetworkManager.sendToServer(new CPAnimatorControl(AbstractAnimatorControl.Action.STOP, roll, 0.0f, false, false, false));
		this.epicfight_poise$restoreJump = jump;
		// Also sets vanilla input jumping, so the jump is seen in this tick.
		if (jump) clientInput.jumping = true;
	}

	/**
	 * Hooks the first PlayerInputState stored in inputTick. When a jump cancelled the roll, the
	 * state is rewritten with jumping set and published through InputManager.setInputState.
	 */
	@ModifyVariable(method = "inputTick", at = @At("STORE"), ordinal = 0, remap = false, require = 1)
	private PlayerInputState epicfight_poise$restoreReleasedJump(PlayerInputState state) {
		if (this.epicfight_poise$restoreJump) {
			state = state.withJumping(true);
			InputManager.setInputState(state);
		}
		return state;
	}
}
