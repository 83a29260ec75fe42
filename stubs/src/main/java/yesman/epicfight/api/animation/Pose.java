// Stand-in for yesman.epicfight.api.animation.Pose: a sampled pose (the stand-in clips carry no joint data).
package yesman.epicfight.api.animation;

public class Pose {
    private final float time;

    public Pose(float time) {
        this.time = time;
    }

    public float getTime() {
        return time;
    }
}
