// Stand-in for net.minecraft.world.item.BowItem: a bow.
package net.minecraft.world.item;

/**
 * Overrides only the use animation, unlike the game's bow, which also draws and shoots.
 */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }
}
