package com.telrifen.mixin;

import com.telrifen.event.PassiveDamage;

import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Marks the damage source of Simply Swords bleed ticks as passive damage. @Pseudo and
 * require = 0 keep it harmless when Simply Swords is not installed.
 */
@Pseudo
@Mixin(targets = "net.sweenus.simplyswords.effect.BleedEffect", remap = false)
public abstract class SimplyBleedPassiveMixin {

    /**
     * Index 1 is the DamageSource. The target entity and amount stay unchanged. Require = 0 lets
     * the injection match nothing without failing.
     */
    @ModifyArg(method = "lambda$applyUpdateEffect$0",
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/sweenus/simplyswords/util/HelperMethods;applyDamageWithoutKnockback(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/damagesource/DamageSource;F)V"),
            index = 1, remap = false, require = 0)
    private static DamageSource epicfight_poise$passiveBleed(DamageSource source) {
        // Static, matching the static lambda it injects into.
        return PassiveDamage.mark(source);
    }
}
