// Stand-in for yesman.epicfight.client.particle.AbstractTrailParticle: a weapon trail following an entity.
package yesman.epicfight.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public abstract class AbstractTrailParticle {
    protected final EntityPatch<?> owner;
    protected final TrailInfo trailInfo;

    protected AbstractTrailParticle(EntityPatch<?> owner, TrailInfo trailInfo) {
        this.owner = owner;
        this.trailInfo = trailInfo;
    }

    /** The stand-in has no renderer: nothing is drawn. */
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
    }
}
