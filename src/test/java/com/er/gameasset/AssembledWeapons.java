package com.er.gameasset;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** Test fake of the Armaments class ArmamentsCompat reaches by reflection. */
public final class AssembledWeapons {
    public static final Map<Item, String> TIERS = new HashMap<>();

    public static String poiseTier(Item item) {
        return TIERS.get(item);
    }
}
