package com.telrifen.data;

import java.util.function.BooleanSupplier;

/**
 * Decisions for reactions. The caller supplies facts from the live world;
 * this class keeps the meaning testable without booting Minecraft.
 */
public final class ReactionSafety {
    private ReactionSafety() {
    }

    /**
     * True when the entity is airborne with nothing holding it up, so the
     * reaction should wait for a landing.
     */
    public static boolean waitsForLanding(boolean grounded, boolean fluid, boolean climbing,
            boolean passenger, boolean flying, boolean noGravity, boolean levitating) {
        // Any single source of support, such as fluid, a ladder or levitation, means no waiting.
        return !grounded && !fluid && !climbing && !passenger
                && !flying && !noGravity && !levitating;
    }

    /**
     * Starts the reaction only if it is not already playing; returns whether
     * it is playing now.
     */
    public static boolean ensureReaction(boolean alreadyPlaying, BooleanSupplier startMissing) {
        // The supplier runs only when the reaction is not playing, so an active reaction is never
        // restarted.
        return alreadyPlaying || startMissing.getAsBoolean();
    }
}
