// Stand-in for yesman.epicfight.api.animation.types.DynamicAnimation: anything an AnimationPlayer can play.
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    protected final float convertTime;
    protected float totalTime;

    protected DynamicAnimation(float convertTime, float totalTime) {
        this.convertTime = convertTime;
        this.totalTime = totalTime;
    }

    /** The accessor an AnimationPlayer holds while this plays. */
    public abstract AssetAccessor<? extends DynamicAnimation> getAccessor();

    /** The clip behind this one (a link returns its target). */
    public abstract AssetAccessor<? extends StaticAnimation> getRealAnimation();

    public ResourceLocation getRegistryName() {
        AssetAccessor<?> accessor = getAccessor();
        return accessor == null ? null : accessor.registryName();
    }

    public float getConvertTime() {
        return convertTime;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public boolean isRepeat() {
        return false;
    }

    public boolean isLinkAnimation() {
        return false;
    }

    public boolean isMainFrameAnimation() {
        return false;
    }

    public boolean doesHeadRotFollowEntityHead() {
        return true;
    }

    /** Seconds of clip time per second; the second argument is the animation being played. */
    public float getPlaySpeed(LivingEntityPatch<?> patch, DynamicAnimation animation) {
        return 1.0F;
    }

    public void begin(LivingEntityPatch<?> patch) {
    }

    public void tick(LivingEntityPatch<?> patch) {
    }

    public void end(LivingEntityPatch<?> patch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
    }

    public ParameterizedHashMap<EntityState.StateFactor<?>> getStatesMap(LivingEntityPatch<?> patch, float time) {
        return new ParameterizedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(EntityState.StateFactor<T> stateFactor, LivingEntityPatch<?> patch, float time) {
        return (T) getStatesMap(patch, time).getOrDefault(stateFactor);
    }

    /**
     * Gives a pose that carries only the time, unlike Epic Fight, whose clip fills the pose with
     * each joint's transform interpolated at that time.
     */
    public Pose getRawPose(float time) {
        return new Pose(time);
    }

    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        Pose pose = getRawPose(time);
        modifyPose(this, pose, patch, time, partialTicks);
        return pose;
    }

    public void modifyPose(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> patch, float time, float partialTicks) {
    }

    /** Puts this animation on the player from its start, without ending what played before. */
    public void putOnPlayer(AnimationPlayer player, LivingEntityPatch<?> patch) {
        player.setPlayAnimation(getAccessor());
    }

    @Override
    public String toString() {
        return String.valueOf(getRegistryName());
    }
}
