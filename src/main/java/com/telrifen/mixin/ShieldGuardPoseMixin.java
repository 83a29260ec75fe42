package com.telrifen.mixin;

import com.telrifen.event.ShieldParry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.client.event.types.entity.ModifyPlayerLivingMotionEvent;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;

/**
 * Switches the guard's block motion to the shield block motion when ShieldParry says the guard
 * uses the shield pose; other guards keep their motion.
 */
@Mixin(value = GuardSkill.class, remap = false)
public abstract class ShieldGuardPoseMixin {

    /**
     * Binds by the exact lambda method name, so a renumbered lambda fails loading under require =
     * 1.
     */
    @Inject(method = "lambda$onInitiate$13", at = @At("TAIL"), remap = false, require = 1)
    private void epicfight_poise$shieldHold(
            SkillContainer guard, ModifyPlayerLivingMotionEvent.CompositeLayer event, CallbackInfo ci) {
        // At TAIL the guard has already set its motion. Only BLOCK is swapped, and only for guards
        // using the shield pose.
        if (event.getMotion() == LivingMotions.BLOCK && ShieldParry.usesShieldPose(guard)) {
            event.setMotion(LivingMotions.BLOCK_SHIELD);
        }
    }
}
