// Stand-in, for the tests, for the Armaments class ArmamentsCompat reaches by reflection.
package com.er.weapon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

public final class ColossalGreatsword {
    public static final Set<Item> ITEMS = new HashSet<>();

    public static boolean is(Item item) {
        return ITEMS.contains(item);
    }
}
