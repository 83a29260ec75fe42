// Stand-in for net.minecraft.world.level.border.WorldBorder: a square border centred on 0,0.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double size = 5.9999968E7;

    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }

    public boolean isWithinBounds(double x, double z) {
        // Both edges are excluded here, while the game's border counts its minimum edge as inside.
        return Math.abs(x) < size / 2 && Math.abs(z) < size / 2;
    }

    public boolean isWithinBounds(AABB box) {
        return isWithinBounds(box.minX, box.minZ) && isWithinBounds(box.maxX, box.maxZ);
    }
}
