// Stand-in for yesman.epicfight.api.animation.Animator: plays clips on an entity patch, one base layer.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.Layer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class Animator {
    protected final LivingEntityPatch<?> entitypatch;
    public final Layer.BaseLayer baseLayer = new Layer.BaseLayer();
    protected final AnimationVariables animationVariables = new AnimationVariables();

    protected Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    /** The player of the layer showing the animation; with one layer, always the base player. */
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) {
        return baseLayer.animationPlayer;
    }

    public void playAnimation(AssetAccessor<? extends DynamicAnimation> animation, float transitionTimeModifier) {
        baseLayer.playAnimation(animation, entitypatch, transitionTimeModifier);
    }

    public void playAnimationInstantly(AssetAccessor<? extends DynamicAnimation> animation) {
        baseLayer.playAnimationInstantly(animation, entitypatch);
    }

    public void stopPlaying(AssetAccessor<? extends DynamicAnimation> animation) {
        baseLayer.stopPlaying(animation, entitypatch);
    }

    public void tick() {
        baseLayer.tick(entitypatch);
    }

    public AnimationVariables getVariables() {
        return animationVariables;
    }
}
