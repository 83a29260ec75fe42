// Stand-in for yesman.epicfight.api.animation.LivingMotion: a kind of idle or moving motion.
package yesman.epicfight.api.animation;

public interface LivingMotion {
    String name();
}
