// Stand-in for yesman.epicfight.network.client.CPAnimatorControl: the client's animator request sent to the server.
package yesman.epicfight.network.client;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.network.common.AbstractAnimatorControl;

public class CPAnimatorControl extends AbstractAnimatorControl {
    /** Three option flags the stand-in carries without reading them. */
    private final boolean[] options;

    public CPAnimatorControl(Action action, AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier,
            boolean option1, boolean option2, boolean option3) {
        super(action, animation, transitionTimeModifier);
        this.options = new boolean[] {option1, option2, option3};
    }
}
