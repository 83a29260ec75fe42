package com.telrifen.mixin;

import com.telrifen.config.PoiseConfig;
import com.telrifen.event.PoiseEventHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import yesman.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;

/**
 * Recalibrates the strength passed to Epic Fight's {@code knockBackEntity}:
 * strength is modulated by the entity's weight through the curve
 * {@code 80 / (w_eff + 300)}, adjusted for knockback resistance and scaled by
 * the configured knockback scale.
 */
@Mixin(value = HurtableEntityPatch.class, remap = false)
public class HurtableEntityPatchMixin {

    /** Impact at which the taper factor is exactly 1. */
    private static final float TAPER_PIVOT = 1.6f;
    /** Per-impact decay of the taper factor. */
    private static final float TAPER_SLOPE = 0.05172414f;

    @ModifyVariable(method = "knockBackEntity", at = @At("HEAD"), argsOnly = true, index = 2, remap = false)
    private float epicfight_poise$reshapeKnockback(float strength) {
        HurtableEntityPatch<?> self = (HurtableEntityPatch<?>)(Object)this;
        LivingEntity original = self.getOriginal();
        // Keeps weight positive, so effWeight + 300 cannot reach zero or go negative.
        float weight = Math.max(0.01f, self.getWeight());

        // Weight modulation: weight above/below 40 counts at 70 %,
        // then * 80 / (w_eff + 300) where w_eff = 40 + (weight - 40) * 0.7.
        float effWeight = 40.0f + (weight - 40.0f) * 0.7f;
        // Weight 40 gives effWeight 40 and curve 80/340 ≈ 0.235. Weight 100 gives effWeight 82 and
        // a curve of about 0.209.
        float weightCurve = 80.0f / (effWeight + 300.0f);

        float s;
        // When an impact was recorded, the incoming strength is ignored and the impact alone
        // drives the base.
        Float impact = PoiseEventHandler.consumePendingKbImpact(original);
        if (impact != null) {
            /*
             * A pending impact was recorded for this entity: the base strength
             * comes from the impact (0.25 + 0.1 * impact, capped at 2.0), and a
             * taper around TAPER_PIVOT, clamped to [0.5, 1.0], scales it.
             */
            float baseCurve = Math.min(0.25f + 0.1f * impact, 2.0f);
            // Impact 1.6 gives taper 1 (baseCurve 0.41). Below 1.6 the taper exceeds 1 and is
            // clamped to 1; around impact 11.27 it reaches the 0.5 floor.
            float taper = 1.0f - TAPER_SLOPE * (impact - TAPER_PIVOT);
            s = (baseCurve * weightCurve) * Math.max(0.5f, Math.min(1.0f, taper));
        } else {
            // No pending impact: keep Epic Fight's strength with the
            // (w/40)*(80/(w+300)) mix.
            s = strength * (weight / 40.0f) * weightCurve;
        }

        // Knockback Resistance: for 0 < r < 1 multiply by (1 - 0.5*r) / (1 - r),
        // so resistance only takes off half of what it would otherwise absorb.
        double r = original.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // r of 0 or less, or 1 and above, is left alone, which also keeps 1 - r away from zero.
        if (r > 0 && r < 1) {
            // Example: r = 0.5 gives 0.75 / 0.5 = 1.5.
            s *= (float)((1.0 - 0.5 * r) / (1.0 - r));
        }

        // Server-configured knockback multiplier.
        return s * (float)PoiseConfig.getOr(PoiseConfig.KNOCKBACK_SCALE, 1.0D);
    }
}
