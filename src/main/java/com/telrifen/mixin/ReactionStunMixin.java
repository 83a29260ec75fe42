/*
 * Replaces the hit animation chosen in applyStun with a reaction from ReactionRuntime. Four hooks
 * share one field, the selection made at the head of applyStun. The redirect swaps the hit
 * animation, and the argument hook sets the ApplyStunEvent blend time to zero. The return hook
 * passes the selection on and then clears it. The field must be set at the head before the two
 * middle hooks read it. A null selection leaves every step as the original code had it.
 */
package com.telrifen.mixin;

import com.telrifen.event.ReactionRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Replaces applyStun's hit animation with the selected reaction animation, played without
 * blending, and hands the reaction to ReactionRuntime after a successful stun.
 */
@Mixin(value = LivingEntityPatch.class, remap = false)
public abstract class ReactionStunMixin {

    @Unique
    private ReactionRuntime.Selection epicfight_poise$reaction;

    /**
     * Runs on every applyStun call and overwrites any earlier selection.
     */
    @Inject(method = "applyStun", at = @At("HEAD"), cancellable = true, require = 1)
    private void epicfight_poise$prepare(StunType type, float time, CallbackInfoReturnable<Boolean> cir) {
        // Prepare may return null, which means no reaction is used and applyStun behaves as
        // before.
        epicfight_poise$reaction = ReactionRuntime.prepare((LivingEntityPatch<?>) (Object) this, type);
        // reaction selected but without an animation: the stun is skipped
        if (epicfight_poise$reaction != null && epicfight_poise$reaction.animation() == null) cir.setReturnValue(false);
    }

    /**
     * Only the getHitAnimation call inside applyStun is redirected.
     */
    @Redirect(method = "applyStun", at = @At(value = "INVOKE",
            target = "Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;getHitAnimation(Lyesman/epicfight/world/damagesource/StunType;)Lyesman/epicfight/api/asset/AssetAccessor;"), require = 1)
    private AssetAccessor<? extends StaticAnimation> epicfight_poise$animation(
            LivingEntityPatch<?> patch, StunType type) {
        // With a selection, its animation is returned; the head hook has already cancelled the
        // case where that animation is null.
        return epicfight_poise$reaction == null ? patch.getHitAnimation(type) : epicfight_poise$reaction.animation();
    }

    /**
     * Index 3 is the float argument of the ApplyStunEvent constructor, after the patch, stun type
     * and animation.
     */
    @ModifyArg(method = "applyStun", at = @At(value = "INVOKE",
            target = "Lyesman/epicfight/api/event/types/entity/ApplyStunEvent;<init>(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;Lyesman/epicfight/world/damagesource/StunType;Lyesman/epicfight/api/asset/AssetAccessor;F)V"),
            index = 3, require = 1)
    private float epicfight_poise$blend(float original) {
        // Example: an original blend of 0.2 stays 0.2 with no selection and becomes 0.0 with one,
        // so the reaction starts without blending.
        return epicfight_poise$reaction == null ? original : 0.0F;
    }

    // Runs only after a stun that went through; the prepared selection is cleared either way.
    @Inject(method = "applyStun", at = @At("RETURN"), require = 1)
    private void epicfight_poise$impulse(StunType type, float time, CallbackInfoReturnable<Boolean> cir) {
        // The selection passed on may be null; afterStun receives it as it stands.
        if (cir.getReturnValue()) ReactionRuntime.afterStun((LivingEntityPatch<?>) (Object) this, epicfight_poise$reaction);
        epicfight_poise$reaction = null;
    }
}
