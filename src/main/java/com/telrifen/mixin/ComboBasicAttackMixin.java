/*
 * Narrows when Epic Fight's combo basic attack may start by adding a stamina check after the
 * skill's own canExecute has run. The check only ever turns an allowed attack into a refused one,
 * and never the reverse.
 */
package com.telrifen.mixin;

import com.telrifen.config.PoiseConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Mixin(targets = "com.p1nero.invincible.skill.ComboBasicAttack", remap = false)
public class ComboBasicAttackMixin {
    @Inject(
            method = "canExecute(Lyesman/epicfight/skill/SkillContainer;)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void epicfight_poise$gateStamina(SkillContainer container, CallbackInfoReturnable<Boolean> cir) {
        // A refusal from the original check stands as is, so the stamina rule can only block,
        // never unblock.
        if (!cir.getReturnValueZ()) {
            return;
        }
        PlayerPatch<?> pp = container.getExecutor();
        if (pp == null) {
            return;
        }
        // The cost comes from config, with 1.5 as the default. A player with 1.2 stamina is
        // refused, while one with exactly 1.5 may still attack because the test is strictly
        // less-than.
        float cost = (float) PoiseConfig.getOr(PoiseConfig.EFN_ATTACK_COST, 1.5D);
        if (pp.getStamina() < cost) {
            cir.setReturnValue(false);
        }
    }
}
