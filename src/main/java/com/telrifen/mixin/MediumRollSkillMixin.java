/*
 * Server half of the managed dodge. In DodgeSkill.executeOnServer it replaces the stock roll with
 * the animation RollRuntime selects for the decoded direction, and adjusts the model yaw for that
 * direction. It also refuses to run the dodge again until the roll reaches its repeat time. The
 * direction comes from the tag MediumRollInputMixin writes, and MediumRollTiming.decode also gets
 * the stock "direction" value to fall back on.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAnimations;
import com.telrifen.animation.MediumRollTiming;
import com.telrifen.api.RollRuntime;
import com.telrifen.skill.PoiseRollSkills;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mixin(value = DodgeSkill.class, remap = false)
public abstract class MediumRollSkillMixin {
	/**
	 * The redirect receives the enclosing method's own parameters after the call's arguments,
	 * which is how the argument tag is reached here.
	 */
	@Redirect(method = "executeOnServer", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/entitypatch/player/ServerPlayerPatch;playAnimationSynchronized(Lyesman/epicfight/api/asset/AssetAccessor;F)V"), require = 1)
	private void epicfight_poise$playRoll(ServerPlayerPatch executor, AssetAccessor<? extends StaticAnimation> animation, float convertTimeMultiplier, SkillContainer container, CompoundTag arguments) {
		// Only managed skills playing a stock roll animation have the animation swapped.
		if (PoiseRollSkills.isManaged((Skill) (Object) this) && MediumRollAnimations.isStockRoll(animation)) {
			int packed = arguments.getInt("bk_medium_roll_direction");
			int direction = MediumRollTiming.decode(packed, arguments.getInt("direction"));
			AssetAccessor<? extends StaticAnimation> selected = RollRuntime.selectPlayer(executor, direction);
			// A null selection keeps the stock animation.
			if (selected != null) animation = selected;
		}
		// The original call always runs, so unmanaged dodges behave as before.
		executor.playAnimationSynchronized(animation, convertTimeMultiplier);
	}

	@Redirect(method = "executeOnServer", at = @At(value = "INVOKE", target = "Lyesman/epicfight/world/capabilities/entitypatch/player/ServerPlayerPatch;setModelYRot(FZ)V"), require = 1)
	private void epicfight_poise$sideFacing(ServerPlayerPatch executor, float yRot, boolean limitYRot, SkillContainer container, CompoundTag arguments) {
		// Yaw is only changed while a medium roll animation is current for the executor.
		if (PoiseRollSkills.isManaged((Skill) (Object) this) && MediumRollAnimations.current(executor)) {
			int packed = arguments.getInt("bk_medium_roll_direction");
			int direction = MediumRollTiming.decode(packed, arguments.getInt("direction"));
			// modelYaw takes the direction and the original yaw, and its result replaces the yaw
			// passed on.
			yRot = MediumRollTiming.modelYaw(direction, yRot);
		}
		executor.setModelYRot(yRot, limitYRot);
	}

	@Inject(method = "isExecutableState", at = @At("HEAD"), cancellable = true, require = 1)
	private void epicfight_poise$repeatWindow(PlayerPatch<?> playerpatch, CallbackInfoReturnable<Boolean> cir) {
		// Only managed skills during a medium roll are limited; all other cases fall through to
		// the original check.
		if (!PoiseRollSkills.isManaged((Skill) (Object) this) || !MediumRollAnimations.current(playerpatch)) return;
		AnimationPlayer info = playerpatch.getAnimator().getPlayerFor(null);
		RollRuntime.Profile profile = RollRuntime.profile(info.getRealAnimation().get());
		// Blocks during a link animation, or before the elapsed time reaches repeatTicks converted
		// to clip time, with the same 1.0E-5 tolerance as the cancel input. Otherwise nothing is
		// set and the original method decides.
		if (info.getAnimation().get().isLinkAnimation() || info.getElapsedTime() + 1.0E-5f < profile.clipTime(profile.repeatTicks()))
			cir.setReturnValue(false);
	}
}
