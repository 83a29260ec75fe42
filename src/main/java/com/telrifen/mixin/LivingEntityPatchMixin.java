/*
 * Adjusts two Epic Fight combat results on LivingEntityPatch. A dodge that would avoid damage is
 * turned back into a hit once PoiseEventHandler reports that the dodge's invulnerability window
 * has expired. Short stuns are given a fixed length taken from config rather than the length the
 * caller passed in.
 */
package com.telrifen.mixin;

import com.telrifen.animation.PoiseAnimations;
import com.telrifen.config.PoiseConfig;
import com.telrifen.event.PoiseEventHandler;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

@Mixin(value = LivingEntityPatch.class, remap = false)
public class LivingEntityPatchMixin {
    @Inject(method = "tryHurt", at = @At("RETURN"), cancellable = true, remap = false)
    private void epicfight_poise$capDodgeIFrames(DamageSource damageSource, float amount, CallbackInfoReturnable<AttackResult> cir) {
        AttackResult result = cir.getReturnValue();
        // Only MISSED results are candidates; a null result or any other outcome passes through
        // unchanged.
        if (result == null || result.resultType != AttackResult.ResultType.MISSED) {
            return;
        }
        LivingEntityPatch<?> self = (LivingEntityPatch<?>) (Object) this;
        if (!PoiseEventHandler.isDodgeIFrameExpired(self)) {
            return;
        }
        // The replacement success carries the incoming damage amount unchanged.
        cir.setReturnValue(AttackResult.success(amount));
    }

    /**
     * ordinal 0 selects the first float parameter, which is the stun time passed to applyStun.
     */
    @ModifyVariable(method = "applyStun(Lyesman/epicfight/world/damagesource/StunType;F)Z",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private float epicfight_poise$fixedStunTime(float stunTime, StunType stunType, float original) {
        // Any stun type other than SHORT keeps its original time.
        if (stunType != StunType.SHORT) {
            return stunTime;
        }
        double total = PoiseConfig.getOr(PoiseConfig.STUN_TOTAL_SECONDS, 0.55D);
        // The animation clip length plus a 0.05 s margin is subtracted from the configured total,
        // and the result is clamped at zero. With the default 0.55 s total and a 0.30 s clip, the
        // stun lasts 0.55 − 0.30 − 0.05 = 0.20 s.
        return (float) Math.max(0.0D, total - PoiseAnimations.CLIP_SECONDS - 0.05D);
    }
}
