// Stand-in, for the tests, for the Armaments class ArmamentsCompat reaches by reflection.
package com.er.gameasset;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

public final class ERWeapons {
    public static final Set<Item> TACHIS = new HashSet<>();

    public static boolean isTachi(Item item) {
        return TACHIS.contains(item);
    }
}
