// Stand-in for yesman.epicfight.api.event.types.entity.ApplyStunEvent: the stun about to be played (animation and blend time).
package yesman.epicfight.api.event.types.entity;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.event.CancelableEvent;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

public class ApplyStunEvent extends CancelableEvent {
    private final LivingEntityPatch<?> entityPatch;
    private final StunType stunType;
    private AssetAccessor<? extends StaticAnimation> animation;
    private float transitionTimeModifier;

    public ApplyStunEvent(LivingEntityPatch<?> entityPatch, StunType stunType, AssetAccessor<? extends StaticAnimation> animation,
            float transitionTimeModifier) {
        this.entityPatch = entityPatch;
        this.stunType = stunType;
        this.animation = animation;
        this.transitionTimeModifier = transitionTimeModifier;
    }

    public LivingEntityPatch<?> getEntityPatch() { return entityPatch; }
    public StunType getStunType() { return stunType; }
    public AssetAccessor<? extends StaticAnimation> getAnimation() { return animation; }
    public void setAnimation(AssetAccessor<? extends StaticAnimation> animation) { this.animation = animation; }
    public float getTransitionTimeModifier() { return transitionTimeModifier; }
    public void setTransitionTimeModifier(float modifier) { this.transitionTimeModifier = modifier; }
}
