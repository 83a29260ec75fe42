// Stand-in for yesman.epicfight.world.capabilities.item.WeaponCategory: a kind of weapon.
package yesman.epicfight.world.capabilities.item;

public interface WeaponCategory {
}
