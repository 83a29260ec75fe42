package com.er.weapon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

/** Test fake of the Armaments class ArmamentsCompat reaches by reflection. */
public final class ColossalGreatsword {
    public static final Set<Item> ITEMS = new HashSet<>();

    public static boolean is(Item item) {
        return ITEMS.contains(item);
    }
}
