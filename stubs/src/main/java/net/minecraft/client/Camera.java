// Stand-in for net.minecraft.client.Camera: the entity the view follows and whether it is detached.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private Entity entity;
    private boolean detached;

    /** Follows the entity; detached is third person. */
    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
    }

    public Entity getEntity() { return entity; }

    public boolean isDetached() { return detached; }
}
