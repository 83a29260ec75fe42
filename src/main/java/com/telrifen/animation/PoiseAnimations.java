/*
 * Adds a listener to the mod event bus. On the animation registry event, it opens the
 * "epicfight_poise" builder and registers four random stagger clips, a guard stagger and four
 * directional long hit reactions. It then hands the same builder to five other registries. Until
 * that event runs, every accessor here is null and randomStagger returns null. sideOf and
 * longStaggerFrom turn an impact position into one of the four long hit clips.
 */
package com.telrifen.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.gameasset.Armatures;

/** Registers the stagger and hit-reaction clips and the addon's other animations. */
public final class PoiseAnimations
{
    /**
     * This order is the order of STAGGERS, and randomStagger picks from it uniformly.
     */
    private static final String[] CLIP_NAMES =
    {
        "biped/combat/stagger_1",
        "biped/combat/stagger_2",
        "biped/combat/stagger_3",
        "biped/combat/stagger_4",
    };

    /** Seconds used by the stagger recovery clips. */
    public static final float CLIP_SECONDS = 0.4F;

    /** Time at which the random stagger clips end their inaction phase and may chain. */
    public static final float STAGGER_CHAIN_CLIP = CLIP_SECONDS - 0.1F;

    /**
     * It is cleared at the start of each registry callback, so running registration again does not
     * duplicate entries.
     */
    private static final List<AnimationManager.AnimationAccessor<PoiseStaggerAnimation>> STAGGERS = new ArrayList<>();

    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> STAGGERED_BY_GUARD;
    /** Directional long hit reactions. */
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> HIT_FRONT_LONG, HIT_BACK_LONG;
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> HIT_LEFT_LONG, HIT_RIGHT_LONG;

    /** Side of the victim a hit came from. */
    public enum HitSide { FRONT, BACK, LEFT, RIGHT }

    /**
     * Classifies weapon impact by comparing the victim's facing with the victim-to-source vector.
     * The larger projection wins so diagonal impacts choose one of the four reaction assets.
     */
    public static HitSide sideOf(double victimX, double victimZ, float victimYaw,
                                 double sourceX, double sourceZ)
    {
        double yaw = Math.toRadians(victimYaw);
        double toSourceX = sourceX - victimX;
        double toSourceZ = sourceZ - victimZ;
        // forward projects the to-source vector onto (-sin yaw, cos yaw). At yaw 0 that vector is
        // +Z, so a source at +Z gives forward > 0 and FRONT.
        double forward = toSourceX * -Math.sin(yaw) + toSourceZ * Math.cos(yaw);
        // right projects onto (-cos yaw, -sin yaw). At yaw 0 that vector is -X, so a source at -X
        // gives right = 1 and RIGHT.
        double right = toSourceX * -Math.cos(yaw) + toSourceZ * -Math.sin(yaw);
        // On ties the forward axis wins. A source exactly on the victim gives forward 0 and
        // returns FRONT.
        if (Math.abs(forward) >= Math.abs(right))
            return forward >= 0.0D ? HitSide.FRONT : HitSide.BACK;
        return right > 0.0D ? HitSide.RIGHT : HitSide.LEFT;
    }

    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> longStaggerFrom(HitSide side)
    {
        // The enum switch covers every value, and a null side throws NullPointerException. The
        // result is null if registration has not run yet.
        return switch (side)
        {
            case FRONT -> HIT_FRONT_LONG;
            case BACK -> HIT_BACK_LONG;
            case LEFT -> HIT_LEFT_LONG;
            case RIGHT -> HIT_RIGHT_LONG;
        };
    }

    /**
     * A single unseeded generator is shared by every randomStagger call.
     */
    private static final Random RANDOM = new Random();

    private PoiseAnimations() {}

    public static void init(IEventBus modEventBus)
    {
        // Call this with the mod bus before the registry event fires; otherwise every accessor
        // here stays null.
        modEventBus.addListener(PoiseAnimations::onRegisterAnimations);
    }

    private static void onRegisterAnimations(AnimationManager.AnimationRegistryEvent event)
    {
        event.newBuilder("epicfight_poise", builder ->
        {
            STAGGERS.clear();
            for (String name : CLIP_NAMES)
            {
                // Random staggers get STAGGER_CHAIN_CLIP (0.3) as the end of their inaction phase.
                // The clips below use the three-argument constructor, so their inaction phase
                // lasts the whole clip.
                AnimationManager.AnimationAccessor<PoiseStaggerAnimation> accessor = builder.nextAccessor(name,
                        a -> new PoiseStaggerAnimation(0.1F, STAGGER_CHAIN_CLIP, a, Armatures.BIPED));
                STAGGERS.add(accessor);
            }
            STAGGERED_BY_GUARD = builder.nextAccessor("biped/combat/biped_staggered_by_guard",
                    a -> new PoiseStaggerAnimation(0.1F, a, Armatures.BIPED));
            HIT_FRONT_LONG = builder.nextAccessor("biped/combat/hit_front_long",
                    a -> new PoiseStaggerAnimation(0.1F, a, Armatures.BIPED));
            HIT_BACK_LONG = builder.nextAccessor("biped/combat/hit_back_long",
                    a -> new PoiseStaggerAnimation(0.1F, a, Armatures.BIPED));
            HIT_LEFT_LONG = builder.nextAccessor("biped/combat/hit_left_long",
                    a -> new PoiseStaggerAnimation(0.1F, a, Armatures.BIPED));
            HIT_RIGHT_LONG = builder.nextAccessor("biped/combat/hit_right_long",
                    a -> new PoiseStaggerAnimation(0.1F, a, Armatures.BIPED));
            // These registries run inside the same builder callback, so their accessors are filled
            // in the same pass as the poise clips.
            StanceAnimations.register(builder);
            BackstabAnimations.register(builder);
            ReactionAnimations.register(builder);
            MediumRollAnimations.register(builder);
            DrinkingAnimations.register(builder);
        });
    }

    /** Returns a random clip, or {@code null} before the stagger clips have been registered. */
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> randomStagger()
    {
        // This guards nextInt, which throws on a bound of zero.
        if (STAGGERS.isEmpty()) return null;
        return STAGGERS.get(RANDOM.nextInt(STAGGERS.size()));
    }
}
