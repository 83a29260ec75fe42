package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAttackGate;
import com.telrifen.api.DrinkingRuntime;
import com.telrifen.event.PoiseEventHandler;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * TAIL of every {@code StaticAnimation#begin} notifies the listeners that an
 * animation just started: {@link MediumRollAttackGate}, {@link PoiseEventHandler}
 * and {@link DrinkingRuntime}.
 */
@Mixin(value = StaticAnimation.class, remap = false)
public class DodgeIFrameMixin {

    /**
     * TAIL runs after begin's own body, so listeners see the animation as already started.
     */
    @Inject(method = "begin", at = @At("TAIL"), remap = false)
    private void epicfight_poise$stampDodgeStart(LivingEntityPatch<?> entitypatch, CallbackInfo ci) {
        // With no patch, none of the three listeners is called.
        if (entitypatch == null) return;
        // Order is fixed: roll gate, then poise handler, then drinking. All get the same entity
        // and animation.
        MediumRollAttackGate.onAnimationBegin(
                entitypatch.getOriginal(), (StaticAnimation)(Object) this);
        PoiseEventHandler.onAnimationBegin(
                entitypatch.getOriginal(), (StaticAnimation)(Object) this);
        DrinkingRuntime.onAnimationBegin(
                entitypatch.getOriginal(), (StaticAnimation)(Object) this);
    }
}
