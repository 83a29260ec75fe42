package com.telrifen.mixin;

import com.telrifen.api.DrinkingRuntime;
import com.telrifen.config.PoiseConfig;
import com.telrifen.event.GuardHandler;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Player stamina regen: regen is made a flat amount per tick (config value times the poise and
 * drinking multipliers) instead of a share of max stamina.
 */
@Mixin(value = PlayerPatch.class, remap = false)
public class PlayerPatchStaminaMixin {

    /**
     * Only factors inside this band are rewritten. Values outside it reach the caller untouched.
     */
    private static final float EF_FACTOR_MIN = 0.99f;
    private static final float EF_FACTOR_MAX = 5.01f;

    /**
     * The regen countdown is no longer blocked by being hurt or by drinking; a drink slows regen through
     * its own multiplier instead.
     */
    @Redirect(method = "preTickServer",
            at = @At(value = "INVOKE",
                    target = "Lyesman/epicfight/api/animation/types/EntityState;inaction()Z"),
            remap = false)
    private boolean epicfight_poise$allowRegenCountdownWhileHurt(EntityState state) {
        // True only when in inaction, not hurt and not drinking. Every inaction() call in
        // preTickServer is redirected.
        return state.inaction() && !state.hurt()
                && !DrinkingRuntime
                .active((LivingEntity) ((PlayerPatch<?>) (Object) this).getOriginal());
    }

    /** Factors within [EF_FACTOR_MIN, EF_FACTOR_MAX] are replaced by the flat regen; others are left as is. */
    @ModifyVariable(method = "preTickServer",
            at = @At("STORE"),
            index = 5,
            remap = false)
    private float epicfight_poise$flatStaminaRegen(float factor) {
        // Index 5 is the local slot of the factor stored in preTickServer.
        if (factor < EF_FACTOR_MIN || factor > EF_FACTOR_MAX) return factor;
        PlayerPatch<?> self = (PlayerPatch<?>) (Object) this;
        float max = self.getMaxStamina();
        if (max <= 0f) return factor; // no stamina bar: keep the original factor
        // 0.3 per tick is used when the config value is not available.
        double flat = PoiseConfig.getOr(PoiseConfig.REGEN_FLAT_PER_TICK, 0.3);
        flat *= GuardHandler.regenMultiplier(self);
        flat *= DrinkingRuntime.staminaRegenMultiplier(
                self.getOriginal());
        // The flat amount is expressed as a share of 1% of max stamina. Flat 0.3 with max 15 gives
        // 0.3 / 0.15 = 2.0, and 2.0 × 15 × 0.01 gives back 0.3. The result may fall outside the
        // band above.
        return (float) (flat / (max * 0.01));
    }
}
