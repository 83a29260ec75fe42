package com.telrifen.animation;

/** Tier selection shared by the local-player and NPC roll systems. */
public final class RollSelection
{
    public enum Tier { LIGHT, MEDIUM, HEAVY }

    private RollSelection() {}

    /** Picks a player's roll tier from maximum stamina and whether the light roll is learned. */
    public static Tier player(double maximumStamina, boolean lightProgressionLoaded)
    {
        // NaN or infinite stamina falls back to MEDIUM. Below 9 gives HEAVY, and 18 or more with
        // light progression gives LIGHT. For example, 12 gives MEDIUM.
        if (!Double.isFinite(maximumStamina)) return Tier.MEDIUM;
        if (maximumStamina < 9.0D) return Tier.HEAVY;
        return lightProgressionLoaded && maximumStamina >= 18.0D ? Tier.LIGHT : Tier.MEDIUM;
    }

    /** Picks an NPC's roll tier from maximum roll stamina and whether it wears light armor. */
    public static Tier npc(double maximumRollStamina, boolean lightArmor)
    {
        // NPCs have no upper threshold. Light armor alone gives LIGHT once stamina is at least 9.
        if (!Double.isFinite(maximumRollStamina)) return Tier.MEDIUM;
        if (maximumRollStamina < 9.0D) return Tier.HEAVY;
        return lightArmor ? Tier.LIGHT : Tier.MEDIUM;
    }
}
