// Stand-in for yesman.epicfight.client.particle.AnimationTrailParticle: the trail an animation draws.
package yesman.epicfight.client.particle;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public class AnimationTrailParticle extends AbstractTrailParticle {
    protected final AssetAccessor<? extends StaticAnimation> animation;

    public AnimationTrailParticle(EntityPatch<?> owner, TrailInfo trailInfo, AssetAccessor<? extends StaticAnimation> animation) {
        super(owner, trailInfo);
        this.animation = animation;
    }
}
