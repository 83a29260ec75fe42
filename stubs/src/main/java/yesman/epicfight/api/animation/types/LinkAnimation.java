// Stand-in for yesman.epicfight.api.animation.types.LinkAnimation: the blend played before a clip starts.
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class LinkAnimation extends DynamicAnimation implements AssetAccessor<LinkAnimation> {
    private final AssetAccessor<? extends StaticAnimation> target;

    public LinkAnimation(AssetAccessor<? extends StaticAnimation> target, float time) {
        super(0.0F, time);
        this.target = target;
    }

    @Override
    public LinkAnimation get() {
        return this;
    }

    @Override
    public ResourceLocation registryName() {
        return target.registryName();
    }

    @Override
    public AssetAccessor<LinkAnimation> getAccessor() {
        return this;
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return target;
    }

    @Override
    public boolean isLinkAnimation() {
        return true;
    }

    @Override
    public float getPlaySpeed(LivingEntityPatch<?> patch, DynamicAnimation animation) {
        return target.get().getPlaySpeed(patch, this);
    }

    @Override
    public void end(LivingEntityPatch<?> patch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
        // The target began with the link; a link cut short ends the target too.
        if (!isEnd) target.get().end(patch, nextAnimation, false);
    }

    @Override
    public String toString() {
        return "link to " + target.registryName();
    }

    @Override
    public ParameterizedHashMap<EntityState.StateFactor<?>> getStatesMap(LivingEntityPatch<?> patch, float time) {
        return target.get().getStatesMap(patch, 0.0F);
    }
}
