// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation: a mob's path (here only a "moving" flag).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    private boolean inProgress;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void stop() { inProgress = false; }
    public boolean isDone() { return !inProgress; }
}
