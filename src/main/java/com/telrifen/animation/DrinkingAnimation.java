/*
 * Defines a biped animation whose pose and states come from DrinkingRuntime for the entity rather
 * than from the animation's own time. Play speed 0 and a very long total time keep the animation
 * running until something else replaces it. Each frame samples the raw pose at the runtime's pose
 * time. Each state query builds a fresh map from the runtime's cancel windows, and the visuals are
 * set up only on the client.
 */
package com.telrifen.animation;

import com.telrifen.api.DrinkingRuntime;
import com.telrifen.client.DrinkingVisuals;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.MainFrameAnimation;
import yesman.epicfight.api.utils.datastructure.ParameterizedHashMap;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class DrinkingAnimation extends MainFrameAnimation {
    public DrinkingAnimation(AnimationManager.AnimationAccessor<? extends MainFrameAnimation> self) {
        super(0.05F, self, Armatures.BIPED);
        // Clearing the blueprint leaves getStatesMap as the only source of entity states.
        this.stateSpectrumBlueprint.clear();
        if (FMLEnvironment.dist == Dist.CLIENT) DrinkingVisuals.configure(this);
    }

    @Override
    public void begin(LivingEntityPatch<?> patch) {
        // The runtime is told before super.begin, so it knows about the drink before the animation
        // starts playing.
        DrinkingRuntime.animationBegan(patch.getOriginal());
        super.begin(patch);
    }

    @Override
    public float getTotalTime() {
        // With play speed 0, this length is never reached by the animation's own clock.
        return 3600.0F;
    }

    @Override
    public boolean doesHeadRotFollowEntityHead() {
        return false;
    }

    @Override
    public float getPlaySpeed(LivingEntityPatch<?> patch, DynamicAnimation nextAnimation) {
        // Only link animations move forward; the drinking animation's own time stays still.
        return nextAnimation.isLinkAnimation() ? 1F : 0F;
    }

    @Override
    public Pose getPoseByTime(LivingEntityPatch<?> patch, float time, float partialTicks) {
        // The animation's time argument is not used for sampling. It is passed only to modifyPose.
        Pose pose = this.getRawPose(DrinkingRuntime.poseTime(
            patch.getOriginal(), partialTicks));
        this.modifyPose(this, pose, patch, time, partialTicks);
        return pose;
    }

    @Override
    public ParameterizedHashMap<EntityState.StateFactor<?>> getStatesMap(
            LivingEntityPatch<?> patch, float partialTicks) {
        ParameterizedHashMap<EntityState.StateFactor<?>> states =
            new ParameterizedHashMap<>();
        // An empty map makes getOrDefault fall back to the default values once drinking has
        // stopped.
        if (!DrinkingRuntime.active(patch.getOriginal())) return states;

        // One flag controls combos, skills and item use, all following the action cancel window.
        boolean actions = DrinkingRuntime.actionAllowed(patch.getOriginal());
        states.put(EntityState.INACTION, true);
        states.put(EntityState.UPDATE_LIVING_MOTION, true);
        states.put(EntityState.MOVEMENT_LOCKED, false);
        states.put(EntityState.TURNING_LOCKED, false);
        states.put(EntityState.COMBO_ATTACKS_DOABLE, actions);
        states.put(EntityState.SKILL_EXECUTABLE, actions);
        states.put(EntityState.CAN_USE_ITEM, actions);
        // Hand switching follows the spell/jump cancel window.
        states.put(EntityState.CAN_SWITCH_HAND_ITEM,
            DrinkingRuntime.spellOrJumpAllowed(patch.getOriginal()));
        return states;
    }

    @Override
    public <T> T getState(EntityState.StateFactor<T> stateFactor,
                          LivingEntityPatch<?> patch, float partialTicks) {
        // Each lookup rebuilds the whole map from the runtime's current state.
        return this.getStatesMap(patch, partialTicks)
            .getOrDefault(stateFactor);
    }
}
