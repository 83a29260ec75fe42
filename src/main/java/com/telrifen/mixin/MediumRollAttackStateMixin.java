/*
 * Changes the result of getEntityState for any living entity that MediumRollAttackGate blocks. The
 * caller gets a copy of the returned state with COMBO_ATTACKS_DOABLE forced to false, and every
 * other state factor is kept as it was.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAttackGate;


import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(value = LivingEntityPatch.class, remap = false)
public abstract class MediumRollAttackStateMixin {
    @Inject(method = "getEntityState", at = @At("RETURN"), cancellable = true, remap = false)
    private void epicfight_poise$rollAttackTail(CallbackInfoReturnable<EntityState> cir) {
        // The mixin instance is the target object, so the cast through Object reaches
        // LivingEntityPatch methods.
        LivingEntityPatch<?> self = (LivingEntityPatch<?>) (Object) this;
        if (!MediumRollAttackGate.blocked(self.getOriginal())) return;
        // Copies every factor into a new map, so the EntityState object the original method
        // returned is never modified.
        ParameterizedHashMap<EntityState.StateFactor<?>> states = new ParameterizedHashMap<>();
        states.putAll(cir.getReturnValue().getStateMap());
        // Overwrites the copied value, so combos are disabled even if the original state allowed
        // them.
        states.put(EntityState.COMBO_ATTACKS_DOABLE, false);
        cir.setReturnValue(new EntityState(states));
    }
}
