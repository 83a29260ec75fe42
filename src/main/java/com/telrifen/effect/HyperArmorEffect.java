package com.telrifen.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Hyper Armor: pure marker effect with no attribute modifiers; other code checks for its presence.
 */
public class HyperArmorEffect extends MobEffect {
    public HyperArmorEffect() {
        // Listed as beneficial; the second argument is its display colour.
        super(MobEffectCategory.BENEFICIAL, 0x4488CC);
    }
}
