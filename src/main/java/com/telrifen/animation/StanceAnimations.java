/*
 * Holds three biped combat clips in static accessors that stay null until the package-private
 * register fills them from the animation builder, alongside clip lengths and hit times kept in
 * seconds rather than ticks.
 */
package com.telrifen.animation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.gameasset.Armatures;

/**
 * All stance-execution animation clips.
 */
public final class StanceAnimations {
    private StanceAnimations() {}

    /** Target's stance-broken stagger. */
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> STANCE_BROKEN;

    /** Player's front stab against a stance-broken target. */
    public static AnimationManager.AnimationAccessor<StanceExecutionAnimation> FRONT_STAB;

    /** Target's stagger when hit while stance-broken. */
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> STANCE_BROKEN_TAKING_HIT;

    // Clip lengths and hit times, in seconds.
    public static final float STANCE_BROKEN_SECONDS = 2.85f;
    public static final float FRONT_STAB_SECONDS = 2.2f;
    public static final float TAKING_HIT_SECONDS = 3.35f;
    /**
     * At 20 ticks per second, 0.8 s is 16 ticks and 1.85 s is 37 ticks.
     */
    public static final float HIT_TIME_SECONDS = 0.8f;
    public static final float HIT2_TIME_SECONDS = 1.85f;

    static void register(AnimationManager.AnimationBuilder builder) {
        // Passes 0.1F as the first constructor argument, where the other clips here and every
        // backstab clip pass 0.15F; unlike the backstab clips, no movement-stopping properties are
        // added.
        STANCE_BROKEN = builder.nextAccessor("biped/combat/biped_stance_broken",
                a -> new PoiseStaggerAnimation(0.1F, a, Armatures.BIPED));
        FRONT_STAB = builder.nextAccessor("biped/combat/biped_frontstab",
                a -> new StanceExecutionAnimation(0.15F, a, Armatures.BIPED));
        STANCE_BROKEN_TAKING_HIT = builder.nextAccessor("biped/combat/stance_broken_taking_hit",
                a -> new PoiseStaggerAnimation(0.15F, a, Armatures.BIPED));
    }
}
