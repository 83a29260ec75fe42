// Stand-in for yesman.epicfight.world.capabilities.item.Style: a way of holding a weapon.
package yesman.epicfight.world.capabilities.item;

public interface Style {
}
