// Stand-in for net.minecraft.world.item.CrossbowItem: a crossbow.
package net.minecraft.world.item;

/**
 * Overrides only the use animation, unlike the game's crossbow, which also loads and fires.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CROSSBOW;
    }
}
