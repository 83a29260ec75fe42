package com.telrifen.mixin;

import com.telrifen.api.DrinkingRuntime;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restricts movement while drinking: starting to sprint is cancelled when
 * only walking is allowed, and a jump is cancelled when it is not allowed.
 * An allowed jump during an active drink cancels the drink.
 */
@Mixin(LivingEntity.class)
public abstract class DrinkingJumpMixin {
    @Inject(method = "setSprinting", at = @At("HEAD"), cancellable = true)
    private void bk$drinkingWalk(boolean sprinting, CallbackInfo ci) {
        // Only turning sprint on is blocked; setSprinting(false) always passes, so sprinting can
        // still stop.
        if (sprinting && DrinkingRuntime.walkingOnly((LivingEntity)(Object)this)) ci.cancel();
    }

    @Inject(method = "jumpFromGround", at = @At("HEAD"), cancellable = true)
    private void bk$drinkingJump(CallbackInfo ci) {
        LivingEntity entity = (LivingEntity)(Object)this;
        // A blocked jump leaves the drink running; only a jump that is allowed ends it.
        if (!DrinkingRuntime.spellOrJumpAllowed(entity)) {
            ci.cancel();
        } else if (DrinkingRuntime.active(entity)) { // jumping cancels drinking
            DrinkingRuntime.cancel(entity);
        }
    }
}
