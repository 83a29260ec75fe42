// Stand-in, for the tests, for the Armaments class ArmamentsCompat reaches by reflection.
package com.er.weapon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

public final class DeclaredWeaponIdentity {
    public static final Set<Item> MELEE = new HashSet<>();

    public static boolean isMelee(Item item) {
        return MELEE.contains(item);
    }
}
