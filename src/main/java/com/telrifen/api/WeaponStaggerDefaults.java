package com.telrifen.api;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public final class WeaponStaggerDefaults {
    private WeaponStaggerDefaults() {}

    /** Default stagger reaction for the item's weapon category, or null if unrecognised. */
    public static String forItem(ItemStack stack) {
        CapabilityItem cap = EpicFightCapabilities.getItemStackCapability(stack);
        // An item with no capability gives no reaction.
        return cap == null ? null : forCategory(cap.getWeaponCategory().toString());
    }

    /** Default stagger reaction for a weapon category name, or null if unrecognised. */
    public static String forCategory(String category) {
        // drop any namespace prefix and normalise case and separators before matching
        String c = category.substring(category.lastIndexOf(':') + 1)
                .toLowerCase(java.util.Locale.ROOT).replace("_", "").replace("-", "");
        // Unlisted categories return null, which classifyHit passes on as no reaction.
        return switch (c) {
            case "fist", "dagger", "sword", "longsword", "katana", "uchigatana", "axe", "spear", "trident",
                    "shield", "hoe", "pickaxe", "shovel", "rapier", "scimitar", "curvedsword",
                    "twinblade", "claw", "claws" -> "short";
            case "greatsword", "tachi", "curvedgreatsword", "greataxe", "greathammer",
                    "greatspear", "halberd", "glaive", "scythe", "greatscythe" -> "medium";
            case "colossal", "colossalsword", "colossalgreatsword", "colossalweapon",
                    "ultragreatsword", "colossalaxe", "colossalhammer" -> "long";
            default -> null;
        };
    }
}
