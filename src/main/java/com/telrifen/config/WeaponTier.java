/*
 * Constant numbers for each weapon tier: base damage, a timing window in ticks, bonus poise split
 * into an always part and an offhand-empty part, a hyper-armor rule, stance damage and a
 * front-stab multiplier. Each tier also owns the item tag epicfight_poise:weapons/<lowercase
 * name>, which WeaponImpactConfig checks in declaration order.
 */
package com.telrifen.config;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public enum WeaponTier {

    DAGGER        ( 50.0, 0, 0,  0.0,  0.0, HyperArmorGrant.NONE, 4.0, 1.5),
    SHORTSWORD    ( 75.0, 2, 7, 20.0, 30.0, HyperArmorGrant.NONE, 6.0, 1.0),
    SWORD         (110.0, 2, 9, 15.0, 15.0, HyperArmorGrant.NONE, 6.0, 1.0),
    /**
     * Reads SWORD's window fields, which is legal because SWORD is constructed earlier in
     * declaration order.
     */
    LIGHT_GREATSWORD(120.0, SWORD.windowDelayTicks, SWORD.windowDurationTicks, 30.0, 15.0, HyperArmorGrant.NONE, 7.0, 1.0),
    AXE           (150.0, 3, 9, 60.0,  0.0, HyperArmorGrant.OFFHAND_EMPTY_ONLY, 8.0, 1.0),
    GREATSWORD    (200.0, 3,10, 60.0,  0.0, HyperArmorGrant.OFFHAND_EMPTY_ONLY, 10.0, 1.0),

    ASSEMBLY_DAGGER (90.0, 0, 0, 0.0,  0.0,  HyperArmorGrant.NONE,              5.0,  1.5),
    ASSEMBLY_LIGHT  (90.0, 0, 0, 0.0,  0.0,  HyperArmorGrant.NONE,              5.0,  1.0),
    ASSEMBLY_MEDIUM (150.0, 3, 9, 30.0, 30.0,  HyperArmorGrant.OFFHAND_EMPTY_ONLY, 8.0,  1.0),
    ASSEMBLY_POLEARM(200.0, 3,10, 60.0,  0.0,  HyperArmorGrant.ALWAYS,             10.0, 1.0),

    COLOSSAL      (300.0, 3,14, 60.0, 30.0, HyperArmorGrant.ALWAYS, 15.0, 1.0);

    public enum HyperArmorGrant { NONE, OFFHAND_EMPTY_ONLY, ALWAYS }

    public final double baseDamage;
    public final int windowDelayTicks;
    public final int windowDurationTicks;
    private final double bonusPoiseAlways;
    private final double bonusPoiseIfOffhandEmpty;
    private final HyperArmorGrant hyperArmor;
    public final double stanceDamage;
    public final double frontStabMultiplier;

    WeaponTier(double baseDamage, int windowDelayTicks, int windowDurationTicks,
               double bonusPoiseAlways, double bonusPoiseIfOffhandEmpty, HyperArmorGrant hyperArmor,
               double stanceDamage, double frontStabMultiplier) {
        this.baseDamage = baseDamage;
        this.windowDelayTicks = windowDelayTicks;
        this.windowDurationTicks = windowDurationTicks;
        this.bonusPoiseAlways = bonusPoiseAlways;
        this.bonusPoiseIfOffhandEmpty = bonusPoiseIfOffhandEmpty;
        this.hyperArmor = hyperArmor;
        this.stanceDamage = stanceDamage;
        this.frontStabMultiplier = frontStabMultiplier;
    }

    public TagKey<Item> tag() { return tag; }

    /**
     * Runs for each constant as it is built, e.g. ASSEMBLY_POLEARM gets weapons/assembly_polearm.
     */
    private final TagKey<Item> tag =
            ItemTags.create(ResourceLocation.fromNamespaceAndPath("epicfight_poise",
                    "weapons/" + name().toLowerCase(Locale.ROOT)));

    /**
     * A zero duration means no window, as for DAGGER, ASSEMBLY_DAGGER and ASSEMBLY_LIGHT.
     */
    public boolean hasWindow() { return windowDurationTicks > 0; }

    /**
     * SHORTSWORD gives 20 + 30 = 50 with an empty offhand and 20 otherwise.
     */
    public double bonusPoise(boolean offhandEmpty) {
        return bonusPoiseAlways + (offhandEmpty ? bonusPoiseIfOffhandEmpty : 0.0);
    }

    /**
     * OFFHAND_EMPTY_ONLY tiers such as AXE lose hyper armor while anything is held in the offhand.
     */
    public boolean grantsHyperArmor(boolean offhandEmpty) {
        return hyperArmor == HyperArmorGrant.ALWAYS
                || (hyperArmor == HyperArmorGrant.OFFHAND_EMPTY_ONLY && offhandEmpty);
    }
}
