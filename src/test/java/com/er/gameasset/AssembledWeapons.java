// Stand-in, for the tests, for the Armaments class ArmamentsCompat reaches by reflection.
package com.er.gameasset;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

public final class AssembledWeapons {
    public static final Map<Item, String> TIERS = new HashMap<>();

    public static String poiseTier(Item item) {
        return TIERS.get(item);
    }
}
