/*
 * Registers per-animation stance-damage overrides with StanceAttackMultipliers, keyed by namespace
 * and animation path. None apply until register() runs. It sets a zero multiplier for one
 * front-stab animation and flat values for two skill animations and eight kick animations. Two
 * helpers build the resource location for each entry.
 */
package com.telrifen.config;

import com.telrifen.api.StanceAttackMultipliers;

import net.minecraft.resources.ResourceLocation;

/**
 * Code-registered stance-damage overrides.
 */
public final class StanceOverrides {
    /** Epic Fight Revelation: flat stance damage. */
    private static final double REVELATION_STANCE = 32.0;

    /** efkick kicks: heavy, rush and combo-finisher kicks deal the full total,
     * each of the four combo steps a quarter of it. */
    private static final double KICK_TOTAL = 64.0;
    /**
     * Each combo step is worth 16, so the four steps of a full combo add up to 64, the same as one
     * heavy or rush kick.
     */
    private static final double KICK_COMBO_STEP = KICK_TOTAL / 4.0;

    /**
     * Front stabs deal no stance damage.
     */
    private static final double FRONT_STAB_STANCE_MULTIPLIER = 0.0;

    private StanceOverrides() {}

    /**
     * Each call registers one animation id. Calling register() again registers the same ids again,
     * and the effect of a duplicate depends on StanceAttackMultipliers.
     */
    public static void register() {
        multiplier("epicfight_poise", "biped/combat/biped_frontstab", FRONT_STAB_STANCE_MULTIPLIER);

        flat("epicfight", "biped/skill/revelation_normal", REVELATION_STANCE);
        flat("epicfight", "biped/skill/revelation_twohand", REVELATION_STANCE);

        flat("efkick", "biped/pugilist_steve/kick_1", KICK_COMBO_STEP);
        flat("efkick", "biped/pugilist_steve/kick_2", KICK_COMBO_STEP);
        flat("efkick", "biped/pugilist_steve/kick_3", KICK_COMBO_STEP);
        flat("efkick", "biped/pugilist_steve/kick_4", KICK_COMBO_STEP);
        flat("efkick", "biped/pugilist_steve/kick_h", KICK_TOTAL);
        flat("efkick", "biped/pugilist_steve/kick_rush", KICK_TOTAL);
        flat("efkick", "biped/epicfight_infernal_gainer/kick_c", KICK_TOTAL);
        flat("efkick", "biped/epicfight_infernal_gainer/kick_combo", KICK_TOTAL);
    }

    private static void flat(String namespace, String path, double stanceDamage) {
        StanceAttackMultipliers.registerFlat(
                ResourceLocation.fromNamespaceAndPath(namespace, path), stanceDamage);
    }

    private static void multiplier(String namespace, String path, double value) {
        StanceAttackMultipliers.registerMultiplier(
                ResourceLocation.fromNamespaceAndPath(namespace, path), value);
    }
}
