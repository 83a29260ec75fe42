/*
 * Registers twelve roll clips (light, medium and heavy, each in four directions) into static
 * accessors, and maps a tier and a direction onto one of them. register must run before any select
 * call, because the fields stay null until then. Any direction code other than backward, left or
 * right falls back to the forward clip. current and guardLocked look at the player returned by
 * getPlayerFor(null). current checks that a MediumRollAnimation is playing there, and guardLocked
 * also compares elapsed time with that roll's guard ticks.
 */
package com.telrifen.animation;

import com.telrifen.api.RollRuntime;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Directional light, medium and heavy roll clips. */
public final class MediumRollAnimations
{
    /**
     * These stay null until register runs. The medium set is built with the constructor that takes
     * only the accessor.
     */
    public static AnimationManager.AnimationAccessor<MediumRollAnimation> FORWARD, BACKWARD, LEFT, RIGHT;
    public static AnimationManager.AnimationAccessor<MediumRollAnimation> LIGHT_FORWARD, LIGHT_BACKWARD, LIGHT_LEFT, LIGHT_RIGHT;
    public static AnimationManager.AnimationAccessor<MediumRollAnimation> HEAVY_FORWARD, HEAVY_BACKWARD, HEAVY_LEFT, HEAVY_RIGHT;

    private MediumRollAnimations() {}

    public static void register(AnimationManager.AnimationBuilder builder)
    {
        FORWARD = builder.nextAccessor("biped/skill/biped_roll_medium_forward", MediumRollAnimation::new);
        BACKWARD = builder.nextAccessor("biped/skill/biped_roll_medium_backward", MediumRollAnimation::new);
        LEFT = builder.nextAccessor("biped/skill/biped_roll_medium_left", MediumRollAnimation::new);
        RIGHT = builder.nextAccessor("biped/skill/biped_roll_medium_right", MediumRollAnimation::new);

        // Light and heavy clips pass RollRuntime.LIGHT or RollRuntime.HEAVY as the profile. The
        // medium clips above use the accessor-only constructor reference instead.
        LIGHT_FORWARD = builder.nextAccessor("biped/skill/biped_roll_light_forward", accessor -> new MediumRollAnimation(RollRuntime.LIGHT, accessor));
        LIGHT_BACKWARD = builder.nextAccessor("biped/skill/biped_roll_light_backward", accessor -> new MediumRollAnimation(RollRuntime.LIGHT, accessor));
        LIGHT_LEFT = builder.nextAccessor("biped/skill/biped_roll_light_left", accessor -> new MediumRollAnimation(RollRuntime.LIGHT, accessor));
        LIGHT_RIGHT = builder.nextAccessor("biped/skill/biped_roll_light_right", accessor -> new MediumRollAnimation(RollRuntime.LIGHT, accessor));

        HEAVY_FORWARD = builder.nextAccessor("biped/skill/biped_roll_heavy_forward", accessor -> new MediumRollAnimation(RollRuntime.HEAVY, accessor));
        HEAVY_BACKWARD = builder.nextAccessor("biped/skill/biped_roll_heavy_backward", accessor -> new MediumRollAnimation(RollRuntime.HEAVY, accessor));
        HEAVY_LEFT = builder.nextAccessor("biped/skill/biped_roll_heavy_left", accessor -> new MediumRollAnimation(RollRuntime.HEAVY, accessor));
        HEAVY_RIGHT = builder.nextAccessor("biped/skill/biped_roll_heavy_right", accessor -> new MediumRollAnimation(RollRuntime.HEAVY, accessor));
    }

    /** Selects the medium roll clip for a direction. */
    public static AssetAccessor<? extends StaticAnimation> select(int direction)
    {
        // Any value other than the three named codes, including one that is out of range, yields
        // FORWARD.
        return switch (direction)
        {
            case MediumRollTiming.BACKWARD -> BACKWARD;
            case MediumRollTiming.LEFT -> LEFT;
            case MediumRollTiming.RIGHT -> RIGHT;
            default -> FORWARD;
        };
    }

    /** Selects the roll clip for a tier and direction. */
    public static AssetAccessor<? extends StaticAnimation> select(RollSelection.Tier tier, int direction)
    {
        // MEDIUM delegates to the single-argument overload. Every other tier, including null,
        // reaches the ternaries below, where anything that is not LIGHT gets the heavy clip.
        if (tier == RollSelection.Tier.MEDIUM)
            return select(direction);

        return switch (direction)
        {
            case MediumRollTiming.BACKWARD -> tier == RollSelection.Tier.LIGHT ? LIGHT_BACKWARD : HEAVY_BACKWARD;
            case MediumRollTiming.LEFT -> tier == RollSelection.Tier.LIGHT ? LIGHT_LEFT : HEAVY_LEFT;
            case MediumRollTiming.RIGHT -> tier == RollSelection.Tier.LIGHT ? LIGHT_RIGHT : HEAVY_RIGHT;
            default -> tier == RollSelection.Tier.LIGHT ? LIGHT_FORWARD : HEAVY_FORWARD;
        };
    }

    /** True for EpicFight's stock forward and backward rolls. */
    public static boolean isStockRoll(AssetAccessor<? extends StaticAnimation> animation)
    {
        // This is reference equality, so only these exact accessor instances match.
        return animation == Animations.BIPED_ROLL_FORWARD || animation == Animations.BIPED_ROLL_BACKWARD;
    }

    /** Returns true while one of these rolls is playing on the base animator. */
    public static boolean current(LivingEntityPatch<?> patch)
    {
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        // isEmpty and isEnd short-circuit before getRealAnimation is read. Using the real
        // animation lets current hold during the link into a roll, which guardLocked depends on.
        return !player.isEmpty() && !player.isEnd() && player.getRealAnimation().get() instanceof MediumRollAnimation;
    }

    /** True during the link into a roll or before the roll's guard ticks have elapsed. */
    public static boolean guardLocked(LivingEntityPatch<?> patch)
    {
        if (!current(patch)) return false;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        // While linking, elapsed time belongs to the link rather than the roll clip, so the guard
        // stays locked regardless of it.
        if (player.getAnimation().get().isLinkAnimation())
            return true;
        // The epsilon counts a time just short of the boundary as reached. If clipTime gives 0.5
        // and elapsed is 0.499995, the sum is 0.5, which is not below 0.5, so this returns false.
        return player.getElapsedTime() + 1.0E-5F < ((MediumRollAnimation) player.getRealAnimation().get()).timing()
                .clipTime(((MediumRollAnimation) player.getRealAnimation().get()).timing().guardTicks());
    }
}
