/*
 * Hooks the start of ParCool's StaminaType.newHandler. When the bridge reports an active Epic
 * Fight link for the player, the call returns an EpicFightStaminaHandler and the original method
 * does not run. Otherwise the original handler is created as usual.
 */
package com.telrifen.mixin;

import com.alrex.parcool.common.stamina.IParCoolStaminaHandler;
import com.alrex.parcool.common.stamina.StaminaType;
import com.telrifen.compat.parcool.EpicFightStaminaHandler;
import com.telrifen.compat.parcool.ParCoolStaminaBridge;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives players with an active Epic Fight link the Epic Fight stamina handler.
 */
@Mixin(value = StaminaType.class, remap = false)
public abstract class StaminaTypeMixin {

    @Inject(method = "newHandler", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void epicfight_poise$epicFightHandler(Player player, CallbackInfoReturnable<IParCoolStaminaHandler> cir) {
        if (ParCoolStaminaBridge.linkActiveFor(player)) {
            // Each call gets a new instance, so the accumulated consumption counter belongs to
            // that one handler.
            cir.setReturnValue(new EpicFightStaminaHandler());
        }
    }
}
