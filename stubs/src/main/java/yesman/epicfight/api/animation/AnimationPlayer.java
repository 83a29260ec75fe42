// Stand-in for yesman.epicfight.api.animation.AnimationPlayer: the playing animation and its elapsed time.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    /** Seconds of clip time per tick at play speed 1. */
    public static final float TICK = 0.05F;

    private AssetAccessor<? extends DynamicAnimation> animation = Animations.EMPTY_ANIMATION;
    private float elapsedTime;
    private float prevElapsedTime;
    private boolean isEnd;

    public void setPlayAnimation(AssetAccessor<? extends DynamicAnimation> animation) {
        this.animation = animation == null ? Animations.EMPTY_ANIMATION : animation;
        this.elapsedTime = 0.0F;
        this.prevElapsedTime = 0.0F;
        this.isEnd = false;
    }

    /** Advances the time by the play speed; returns true on the tick the clip reaches its end. */
    public boolean tick(LivingEntityPatch<?> patch) {
        if (isEmpty() || isEnd) return false;
        DynamicAnimation current = animation.get();
        prevElapsedTime = elapsedTime;
        elapsedTime += current.getPlaySpeed(patch, current) * TICK;
        float total = current.getTotalTime();
        if (elapsedTime < total) return false;
        if (current.isRepeat() && total > 0.0F) {
            elapsedTime %= total;
            return false;
        }
        elapsedTime = total;
        isEnd = true;
        return true;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation;
    }

    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return animation.get().getRealAnimation();
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public float getPrevElapsedTime() {
        return prevElapsedTime;
    }

    public void setElapsedTime(float elapsedTime) {
        this.prevElapsedTime = elapsedTime;
        this.elapsedTime = elapsedTime;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void markEnd() {
        isEnd = true;
    }

    public boolean isEmpty() {
        return animation.get() == Animations.EMPTY_ANIMATION;
    }
}
