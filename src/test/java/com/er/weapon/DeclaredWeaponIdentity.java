package com.er.weapon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

/** Test fake of the Armaments class ArmamentsCompat reaches by reflection. */
public final class DeclaredWeaponIdentity {
    public static final Set<Item> MELEE = new HashSet<>();

    public static boolean isMelee(Item item) {
        return MELEE.contains(item);
    }
}
