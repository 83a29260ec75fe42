/*
 * ImpactGuardSkill declares its own dealEvent, which require = 1 confirms at load. An injection
 * into GuardSkill's method therefore does not run inside this override, and this mixin adds the
 * same GuardHandler notification there.
 */
package com.telrifen.mixin;

import com.telrifen.event.GuardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.skill.guard.ImpactGuardSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Notifies {@link GuardHandler} of a blocked hit at the head of
 *  ImpactGuardSkill's own {@code dealEvent}. */
@Mixin(value = ImpactGuardSkill.class, remap = false)
public class ImpactGuardSkillMixin {

    /**
     * Not cancellable, so the override's body always runs after the notification.
     */
    @Inject(method = "dealEvent", at = @At("HEAD"), remap = false, require = 1)
    private void epicfight_poise$onBlock(PlayerPatch<?> playerpatch,
                                         TakeDamageEvent.Income event,
                                         boolean advanced, CallbackInfo ci) {
        // The player patch and the incoming damage event are passed on unchanged.
        GuardHandler.onBlock(playerpatch, event);
    }
}
