/*
 * Injects into Epic Fight's ComboAttacks skill. When the builder factory returns, its builder gets
 * stamina as its resource. At the start of checkConsumption, creative executors get an immediate
 * true, so the original check is skipped.
 */
package com.telrifen.mixin;


import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.common.ComboAttacks;

@Mixin(value = ComboAttacks.class, remap = false)
public abstract class ComboAttacksOnceMixin {
    /**
     * Makes combo attacks use stamina as their resource.
     */
    @Inject(method = "createComboAttackBuilder", at = @At("RETURN"), remap = false, require = 1)
    private static void epicfight_poise$staminaCurrency(CallbackInfoReturnable<SkillBuilder<?>> cir) {
        // Runs on the value being returned, so each builder from this factory is changed before
        // any caller sees it.
        cir.getReturnValue().setResource(Skill.Resource.STAMINA);
    }

    /**
     * Creative players pay nothing for combo attacks.
     */
    @Inject(method = "checkConsumption", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void epicfight_poise$creativeIsFree(SkillContainer container, boolean dash, boolean air,
                                          CallbackInfoReturnable<Boolean> cir) {
        // The executor or its original entity may be missing; in that case, and for players not in
        // creative, the original check runs unchanged.
        if (container.getExecutor() != null && container.getExecutor().getOriginal() != null
                && container.getExecutor().getOriginal().isCreative()) {
            // Setting a return value in a cancellable head injection stops the rest of the method
            // from running.
            cir.setReturnValue(true);
        }
    }
}
