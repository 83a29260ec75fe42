/*
 * Runs after each GuardAnimation constructor and rewrites five entity-state windows. Each window
 * starts at 0 and ends at the smaller of the animation's link time and the lock limit. TAIL
 * placement means the constructor's own pairs already exist, and addStateRemoveOld overwrites
 * them.
 */
package com.telrifen.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.GuardAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

/**
 * Post-construction injection: caps every GuardAnimation's state lock at
 * {@link #LOCK_SECONDS} so guard-cancel lands fast.
 *
 * <p>New time pairs are appended with {@code addStateRemoveOld}, replacing the
 * previous values of the affected {@link EntityState}s.
 */
@Mixin(value = GuardAnimation.class, remap = false)
public class GuardAnimationMixin {

    /**
     * Upper bound in seconds for every lock window set below.
     */
    private static final float LOCK_SECONDS = 0.3f;

    /**
     * The descriptor pins the constructor that takes two floats, an AnimationAccessor and an
     * armature accessor. With require = 1, loading fails if that constructor changes.
     */
    @Inject(method = "<init>(FFLyesman/epicfight/api/animation/AnimationManager$AnimationAccessor;Lyesman/epicfight/api/asset/AssetAccessor;)V",
            at = @At("TAIL"), remap = false, require = 1)
    private void epicfight_poise$shortLock(float modelTransformTime, float linkAnimationTime,
                                           AnimationManager.AnimationAccessor<? extends GuardAnimation> accessor,
                                           AssetAccessor<? extends Armature> armature,
                                           CallbackInfo ci) {
        // The mixin class does not extend StaticAnimation, so it casts through Object to reach
        // newTimePair.
        StaticAnimation self = (StaticAnimation)(Object)this;
        // For example, a link time of 0.5 gives an end of 0.3, and a link time of 0.15 keeps 0.15.
        float end = Math.min(linkAnimationTime, LOCK_SECONDS);
        // Inside the window, turning and movement are locked and INACTION is set.
        self.newTimePair(0f, end).addStateRemoveOld(EntityState.TURNING_LOCKED, true);
        self.newTimePair(0f, end).addStateRemoveOld(EntityState.MOVEMENT_LOCKED, true);
        // Inside the same window, living-motion updates are switched off and combo attacks are not
        // allowed.
        self.newTimePair(0f, end).addStateRemoveOld(EntityState.UPDATE_LIVING_MOTION, false);
        self.newTimePair(0f, end).addStateRemoveOld(EntityState.COMBO_ATTACKS_DOABLE, false);
        self.newTimePair(0f, end).addStateRemoveOld(EntityState.INACTION, true);
    }
}
