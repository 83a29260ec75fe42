/*
 * Chooses the hit animation in a fixed order for humanoid mobs, custom humanoid mobs and players.
 * A broken stance is checked first, but only while the Combat Evolution handoff is inactive. Then
 * the stun type picks the path: LONG asks DirectionalStagger, SHORT takes a random poise stagger,
 * and any other type keeps the original result. Epic Fight's method is skipped only when a
 * non-null replacement is found.
 */
package com.telrifen.mixin;

import com.telrifen.animation.PoiseAnimations;
import com.telrifen.animation.PoiseStaggerAnimation;
import com.telrifen.animation.StanceAnimations;
import com.telrifen.capability.StanceCapability;
import com.telrifen.compat.CombatEvolutionCompat;
import com.telrifen.event.DirectionalStagger;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.CustomHumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Replaces Epic Fight's {@code getHitAnimation(StunType)} on three patch classes:
 * a broken stance plays the stance-broken animation, LONG stuns use a
 * directional stagger and SHORT stuns a random stagger. When no replacement is
 * found, Epic Fight's own choice is kept.
 */
@Mixin(
        value = {HumanoidMobPatch.class, CustomHumanoidMobPatch.class, PlayerPatch.class},
        remap = false,
        priority = 1100
)
public class HumanoidMobPatchMixin {

    // The full descriptor picks the StunType overload on all three target classes.
    @Inject(method = "getHitAnimation(Lyesman/epicfight/world/damagesource/StunType;)" +
                     "Lyesman/epicfight/api/asset/AssetAccessor;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void epicfight_poise$randomStagger(StunType stunType,
                                               CallbackInfoReturnable<AssetAccessor<? extends StaticAnimation>> cir) {
        // Each target is cast to LivingEntityPatch to reach the wrapped entity that the lookups
        // below use.
        LivingEntity entity = ((LivingEntityPatch<?>)(Object)this).getOriginal();

        // Stance-broken takes priority over the LONG/SHORT paths, unless the
        // Combat Evolution handoff is active.
        if (!CombatEvolutionCompat.handoffActive()) {
            // An entity without a stance capability counts as not broken.
            boolean broken = StanceCapability.of(entity)
                    .map(StanceCapability::isBroken).orElse(false);
            if (broken) {
                // This applies whatever the stun type, including types other than LONG and SHORT.
                cir.setReturnValue(StanceAnimations.STANCE_BROKEN);
                return;
            }
        }

        if (stunType == StunType.LONG) {
            // For LONG the method returns even when no directional pick exists, so a random
            // stagger is never used for LONG stuns.
            AnimationManager.AnimationAccessor<PoiseStaggerAnimation> pick = DirectionalStagger.pickLong(entity);
            // A null pick leaves Epic Fight's result in place.
            if (pick != null) cir.setReturnValue(pick);
            return;
        }

        // Any stun type other than SHORT reaching this point keeps Epic Fight's own animation.
        if (stunType != StunType.SHORT) return;

        // When randomStagger yields null, nothing is replaced.
        AnimationManager.AnimationAccessor<? extends StaticAnimation> random = PoiseAnimations.randomStagger();
        if (random != null) {
            cir.setReturnValue(random);
        }
    }
}
