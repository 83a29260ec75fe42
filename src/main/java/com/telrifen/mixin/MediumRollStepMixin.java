/*
 * Overrides the step height a living entity reports while MediumRollStep says a roll is active.
 * The normal value and 0.0 are passed to MediumRollStep.height, and its result is returned
 * instead.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollStep;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MediumRollStepMixin {
	@Inject(method = "maxUpStep", at = @At("RETURN"), cancellable = true, require = 1)
	private void epicfight_poise$rollStep(CallbackInfoReturnable<Float> cir) {
		// getReturnValueF unboxes the original float result before it is passed on.
		if (MediumRollStep.active((LivingEntity) (Object) this)) cir.setReturnValue(MediumRollStep.height(cir.getReturnValueF(), 0.0));
	}
}
