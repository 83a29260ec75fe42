package com.telrifen.mixin;

import com.telrifen.event.ShieldParry;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels vanilla item use of the shield when the guard owns the shield input for that hand.
 */
@Mixin(LivingEntity.class)
public abstract class ShieldGuardUseMixin {

    @Inject(method = "startUsingItem", at = @At("HEAD"), cancellable = true, require = 1)
    private void epicfight_poise$nativeGuardOwnsShield(InteractionHand hand, CallbackInfo ci) {
        // Cancelling at the head means item use never starts for that hand, so the shield is not
        // also used through vanilla item use.
        if (ShieldParry.ownsShieldUse((LivingEntity) (Object) this, hand)) ci.cancel();
    }
}
