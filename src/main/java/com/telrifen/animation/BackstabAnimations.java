package com.telrifen.animation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.gameasset.Armatures;

/**
 * All backstab animation clips, registered at {@code AnimationRegistryEvent}.
 *
 * <p>Five clips: the player's {@code ATTEMPT} swing, the rear pair — the player's
 * {@code ATTACKER} grab/stab and the target's {@code VICTIM} — and the front pair
 * {@code FRONT_ATTACKER}/{@code FRONT_VICTIM}. Every clip stops movement and removes delta movement.
 */
public final class BackstabAnimations {
    /**
     * Holds only static accessors and constants; never instantiated.
     */
    private BackstabAnimations() {}

    /** Player's backstab swing. */
    public static AnimationManager.AnimationAccessor<BackstabAttemptAnimation> ATTEMPT;

    /** Grab check window, in ticks. */
    public static final int GRAB_CHECK_TICKS = 4;
    /**
     * The grab check window runs from tick 4 to tick 5, which is 0.2–0.25 s at 20 ticks per
     * second.
     */
    public static final int GRAB_CHECK_END_TICKS = 5;

    /** Player's grab + stab (uses the backstab recovery window). */
    public static AnimationManager.AnimationAccessor<StanceExecutionAnimation> ATTACKER;

    /** Target's reaction to the rear stab (uses the backstab get-up). */
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> VICTIM;

    /** Front-stab pair: the player's stab and the target's reaction. */
    public static AnimationManager.AnimationAccessor<StanceExecutionAnimation> FRONT_ATTACKER;
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> FRONT_VICTIM;

    /** Impact tick of the rear-stab pair. */
    public static final int HIT_TICK = 13;
    /** Clip durations, ticks. */
    public static final int ATTACKER_TICKS = 61; // 3.05s
    /**
     * The victim clip outlasts the attacker clip by 11 ticks (0.55 s).
     */
    public static final int VICTIM_TICKS = 72; // 3.6s

    // Front stab timings, ticks.
    public static final int FRONT_HIT_TICK = 20;
    /** Front-stab counterpart of {@link #WITHDRAW_TICK}. */
    public static final int FRONT_WITHDRAW_TICK = 69;
    /**
     * 111 ticks is 5.55 s and 142 ticks is 7.1 s. The front stab hits at tick 20 (1.0 s) and
     * releases at tick 69 (3.45 s).
     */
    public static final int FRONT_ATTACKER_TICKS = 111;
    public static final int FRONT_VICTIM_TICKS = 142;

    /** Clip tick at which the attacker lets the victim go after the impact. */
    public static final int WITHDRAW_TICK = 46;

    /**
     * Called from the animation registry callback in PoiseAnimations, so every accessor here stays
     * null until that event has fired.
     */
    static void register(AnimationManager.AnimationBuilder builder) {
        ATTEMPT = builder.nextAccessor("biped/combat/backstab_attempt", accessor -> {
            BackstabAttemptAnimation a = new BackstabAttemptAnimation(
                    0.15F, accessor, Armatures.BIPED);
            // Every clip in this class sets the same two movement properties.
            a.addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true);
            a.addProperty(AnimationProperty.ActionAnimationProperty.REMOVE_DELTA_MOVEMENT, true);
            return a;
        });
        // The rear pair differs from the front pair only by backstabRecovery and backstabGetup.
        ATTACKER = builder.nextAccessor("biped/combat/backstab_attacker", accessor -> {
            StanceExecutionAnimation a = new StanceExecutionAnimation(
                    0.15F, accessor, Armatures.BIPED)
                    .backstabRecovery();
            a.addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true);
            a.addProperty(AnimationProperty.ActionAnimationProperty.REMOVE_DELTA_MOVEMENT, true);
            return a;
        });
        VICTIM = builder.nextAccessor("biped/combat/backstab_enemy", accessor -> {
            PoiseStaggerAnimation a = new PoiseStaggerAnimation(
                    0.15F, accessor, Armatures.BIPED)
                    .backstabGetup();
            a.addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true);
            a.addProperty(AnimationProperty.ActionAnimationProperty.REMOVE_DELTA_MOVEMENT, true);
            return a;
        });
        // Unlike the rear pair, the front clips use the default recovery and get-up.
        FRONT_ATTACKER = builder.nextAccessor("biped/combat/critical_frontstab_attacker", accessor -> {
            StanceExecutionAnimation a = new StanceExecutionAnimation(
                    0.15F, accessor, Armatures.BIPED);
            a.addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true);
            a.addProperty(AnimationProperty.ActionAnimationProperty.REMOVE_DELTA_MOVEMENT, true);
            return a;
        });
        FRONT_VICTIM = builder.nextAccessor("biped/combat/critical_frontstab_enemy", accessor -> {
            PoiseStaggerAnimation a = new PoiseStaggerAnimation(
                    0.15F, accessor, Armatures.BIPED);
            a.addProperty(AnimationProperty.ActionAnimationProperty.STOP_MOVEMENT, true);
            a.addProperty(AnimationProperty.ActionAnimationProperty.REMOVE_DELTA_MOVEMENT, true);
            return a;
        });
    }
}
