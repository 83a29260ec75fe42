package com.telrifen.mixin;

import com.alrex.parcool.common.action.ActionProcessor;
import com.alrex.parcool.common.attachment.client.LocalStamina;
import com.alrex.parcool.common.attachment.common.Parkourability;
import com.alrex.parcool.common.attachment.common.ReadonlyStamina;
import com.telrifen.compat.parcool.ParCoolStaminaBridge;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While the ParCool stamina link is active for the player, ParCool's own
 * exhaustion is ignored in {@code ActionProcessor}'s client post-process: the
 * exhausted check reads {@code false} and no new exhaustion penalty is imposed.
 * Both injections use {@code require = 0}, so a missing target does not fail loading.
 */
@Mixin(value = ActionProcessor.class, remap = false)
public abstract class ExhaustionPenaltyMixin {
    /**
     * Replaces the isExhausted call inside the post-process; event and parkourability are that
     * method's own arguments. With require = 0 a missing call leaves ParCool unchanged.
     */
    @Redirect(method = "onTick$doPostProcessInClient",
            at = @At(value = "INVOKE",
                    target = "Lcom/alrex/parcool/common/attachment/common/ReadonlyStamina;isExhausted()Z"), remap = false, require = 0)
    private boolean epicfight_poise$noPenaltyOnEpicFightStamina(ReadonlyStamina stamina,
            PlayerTickEvent event, Parkourability parkourability) {
        // under a live link ParCool's own exhaustion flag is never consulted
        if (ParCoolStaminaBridge.linkActiveFor(event.getEntity())) return false;
        // Without a live link ParCool's own result passes through untouched.
        return stamina.isExhausted();
    }

    /**
     * Under a live link the && short-circuits, so original.call never runs: no penalty is imposed
     * and false is returned. WrapOperation lets other wrappers of this call still chain.
     */
    @WrapOperation(method = "onTick$doPostProcessInClient",
            at = @At(value = "INVOKE",
                    target = "Lcom/alrex/parcool/common/attachment/client/LocalStamina;imposeExhaustionPenalty(Lnet/minecraft/client/player/LocalPlayer;)Z"), remap = false, require = 0)
    private boolean epicfight_poise$noNewPenaltyOnEpicFightStamina(LocalStamina stamina,
            LocalPlayer localPlayer, Operation<Boolean> original,
            PlayerTickEvent event, Parkourability parkourability) {
        // the penalty is suppressed outright under a live link
        return !ParCoolStaminaBridge.linkActiveFor(event.getEntity()) && original.call(stamina, localPlayer);
    }
}
