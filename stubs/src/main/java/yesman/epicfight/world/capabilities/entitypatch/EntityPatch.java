// Stand-in for yesman.epicfight.world.capabilities.entitypatch.EntityPatch: Epic Fight's data attached to an entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected final T original;

    protected EntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    public boolean isLogicalClient() {
        return original.level().isClientSide;
    }

    /** Called once when the world attaches the patch (the entity joined the level). */
    public void onJoinWorld() {
    }

    /** Called by the world each entity tick. */
    public void tick() {
    }
}
