/*
 * A stagger clip configured by a ReactionAnimations.Timing. Its constructor replaces the spectrum
 * with phases that end at the walk, attack and roll times, each minus BLEND, and sets empty
 * MOVE_TIME and false MOVE_ON_LINK properties. getPlaySpeed pauses playback near the landing point
 * while the entity still waits to land. On the server, tick switches an air clip to its "_land"
 * companion once waiting ends.
 */
package com.telrifen.animation;

import com.telrifen.api.KnockdownRecovery;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** One-shot action clip with independent input, steering-action, and successful-hit phases. */
public final class ReactionAnimation extends PoiseStaggerAnimation
{
    /** Blend time into the clip, also taken off the end of each state phase. */
    public static final float BLEND = 0.05F;

    /**
     * This is public because tick reads the land clip's dodge value through it.
     */
    public final ReactionAnimations.Timing timing;

    public ReactionAnimation(ReactionAnimations.Timing timing,
            AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
            AssetAccessor<? extends Armature> armature)
    {
        super(BLEND, accessor, armature);
        this.timing = timing;
        // rollTime caps both the hurt-level phase and the inaction phase below.
        float rollTime = KnockdownRecovery.rollTime(timing);

        // Each end is floored at zero. With walk 0.5, movement stays locked until 0.45. With
        // attack 0.8 and rollTime 0.6, hurt level ends at 0.55, and any time below 0.05 gives an
        // empty phase.
        stateSpectrumBlueprint.clear()
            .newTimePair(0.0F, Math.max(0.0F, timing.walk() - BLEND))
            .addState(EntityState.TURNING_LOCKED, true).addState(EntityState.MOVEMENT_LOCKED, true)
            .addState(EntityState.UPDATE_LIVING_MOTION, false)
            .newTimePair(0.0F, Math.max(0.0F, timing.attack() - BLEND))
            .addState(EntityState.COMBO_ATTACKS_DOABLE, false).addState(EntityState.CAN_USE_ITEM, false)
            .newTimePair(0.0F, Math.max(0.0F, Math.min(timing.attack(), rollTime) - BLEND))
            .addState(EntityState.HURT_LEVEL, 1)
            .newTimePair(0.0F, Math.max(0.0F, rollTime - BLEND))
            .addState(EntityState.INACTION, true).addState(EntityState.SKILL_EXECUTABLE, false);
        addProperty(yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty.MOVE_TIME,
                yesman.epicfight.api.utils.TimePairList.create());
        addProperty(yesman.epicfight.api.animation.property.AnimationProperty.ActionAnimationProperty.MOVE_ON_LINK,
                false);
    }

    /** Holds the clip near its landing point while the entity is still airborne. */
    public float getPlaySpeed(LivingEntityPatch<?> patch, DynamicAnimation nextAnimation)
    {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(getAccessor());
        // Link animations are skipped, so the blend into the next clip never freezes.
        if (!nextAnimation.isLinkAnimation() && KnockdownRecovery.waitsForLanding(patch.getOriginal()))
        {
            // Air clips hold 0.06 before their end, and other clips 0.06 before fallEnd. For
            // example, fallEnd 0.4 holds from 0.34, and a non-air clip with fallEnd 0 never holds.
            float landTime = timing.air() ? getTotalTime() - 0.06F : timing.fallEnd() - 0.06F;
            if ((timing.air() || timing.fallEnd() > 0.0F) && player.getElapsedTime() >= landTime)
                return 0.0F;
        }
        return 1.0F;
    }

    @Override public void tick(LivingEntityPatch<?> patch)
    {
        super.tick(patch);
        // This only runs on the logical server, where playAnimationSynchronized is issued for the
        // entity.
        if (timing.air() && !patch.isLogicalClient() && !KnockdownRecovery.waitsForLanding(patch.getOriginal()))
        {
            // If no "_land" clip is registered under this name, the air clip simply keeps playing.
            AnimationManager.AnimationAccessor<ReactionAnimation> land = ReactionAnimations.CLIPS.get(timing.name() + "_land");
            if (land != null)
            {
                // The landing is recorded with the land clip's dodge value before that clip
                // starts.
                com.telrifen.event.ReactionRuntime.landed(patch.getOriginal(), land.get().timing.dodge());
                patch.playAnimationSynchronized(land, 0.0F);
            }
        }
    }
}
