/*
 * Defines a neutral mob effect and keeps it in step with a player's maximum stamina: update adds
 * the effect without end when the roll tier for that stamina is HEAVY, and removes it otherwise.
 */
package com.telrifen.effect;

import com.telrifen.animation.RollSelection;
import com.telrifen.registry.ModEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.registries.DeferredHolder;

import yesman.epicfight.registry.entries.EpicFightAttributes;

public final class TooHeavyGearEffect extends MobEffect {
    public TooHeavyGearEffect() {
        super(MobEffectCategory.NEUTRAL, 0x94744C);
    }

    public static void update(Player player) {
        // Effects are changed only on the server, so the client returns at once.
        if (player.level().isClientSide) return;
        AttributeInstance stamina =
                player.getAttribute(EpicFightAttributes.MAX_STAMINA);
        // A player without the max-stamina attribute is treated as able to roll.
        boolean noRollAvailable = stamina != null
                && RollSelection.player((float) stamina.getValue(), false)
                == RollSelection.Tier.HEAVY;
        DeferredHolder<MobEffect, MobEffect> effect = ModEffects.TOO_HEAVY_GEAR;
        if (noRollAvailable) {
            // Checked first so an existing instance is not replaced on every update; duration -1
            // is infinite, with no particles but with an icon.
            if (!player.hasEffect(effect))
                player.addEffect(new MobEffectInstance(effect, -1, 0, false, false, true));
        } else if (player.hasEffect(effect)) {
            player.removeEffect(effect);
        }
    }
}
