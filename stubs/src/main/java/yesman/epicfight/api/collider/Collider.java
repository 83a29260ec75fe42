// Stand-in for yesman.epicfight.api.collider.Collider: an attack hit shape (no geometry here).
package yesman.epicfight.api.collider;

public interface Collider {
}
