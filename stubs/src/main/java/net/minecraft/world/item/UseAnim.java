// Stand-in for net.minecraft.world.item.UseAnim: how an item in use is shown.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, CROSSBOW
}
