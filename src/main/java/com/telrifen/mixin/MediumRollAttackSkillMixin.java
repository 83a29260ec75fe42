/*
 * Makes isExecutableState return false on two external skill classes while a roll attack gate is
 * closed. RosterArtSkill checks the secondary gate, and GreatswordHeavySkill checks the primary
 * blocked gate.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAttackGate;


import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

@Pseudo
@Mixin(targets = {"com.er.skill.GreatswordHeavySkill", "com.bk.arts.portable.RosterArtSkill"}, remap = false)
public abstract class MediumRollAttackSkillMixin {
    @Inject(method = "isExecutableState", at = @At("HEAD"), cancellable = true, remap = false)
    private void epicfight_poise$rollAttackTail(PlayerPatch<?> patch, CallbackInfoReturnable<Boolean> cir) {
        // Compares the runtime class name exactly, so a subclass of RosterArtSkill would be tested
        // against the primary gate instead.
        boolean roster = getClass().getName().equals("com.bk.arts.portable.RosterArtSkill");
        // When the chosen gate is open nothing is set, and the original method decides.
        if (roster ? MediumRollAttackGate.secondaryBlocked(patch.getOriginal()) : MediumRollAttackGate.blocked(patch.getOriginal())) cir.setReturnValue(false);
    }
}
