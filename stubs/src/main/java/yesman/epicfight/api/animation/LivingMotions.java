// Stand-in for yesman.epicfight.api.animation.LivingMotions: the stock living motions.
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion {
    IDLE, WALK, RUN, FALL, BLOCK, BLOCK_SHIELD
}
