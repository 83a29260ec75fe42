// Stand-in for yesman.epicfight.network.common.AbstractAnimatorControl: a request to play or stop an animation.
package yesman.epicfight.network.common;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public abstract class AbstractAnimatorControl {
    protected final Action action;
    protected final AssetAccessor<? extends StaticAnimation> animation;
    protected final float transitionTimeModifier;

    protected AbstractAnimatorControl(Action action, AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        this.action = action;
        this.animation = animation;
        this.transitionTimeModifier = transitionTimeModifier;
    }

    public Action action() { return action; }
    public AssetAccessor<? extends StaticAnimation> animation() { return animation; }
    public float transitionTimeModifier() { return transitionTimeModifier; }

    public enum Action {
        PLAY, STOP
    }
}
