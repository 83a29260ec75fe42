package com.telrifen.animation;

import com.telrifen.TelriFen;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.gameasset.Armatures;

/**
 * Builds the dodge / steer / roll reaction clips from the {@code reaction_timings.json} phase
 * timings, and exposes {@link #CLIPS} so the {@code ReactionRuntime} can look up a reaction by name.
 */
public final class ReactionAnimations {
    private ReactionAnimations() {}

    /**
     * All times are in seconds. A fallEnd of 0 or less turns off the fall hold for ground clips.
     */
    public record Timing(String name, float dodge, float attack, float walk, boolean air, float fallEnd) {}

    /** name → clip, populated at {@code AnimationRegistryEvent}. A {@code _land} variant is the
     *  ground clip an airborne reaction of the same name swaps to on landing. */
    public static final Map<String, AnimationManager.AnimationAccessor<ReactionAnimation>> CLIPS = new LinkedHashMap<>();

    public static void register(AnimationManager.AnimationBuilder builder) {
        // Cleared so a repeated registry event rebuilds the map instead of mixing old and new
        // accessors.
        CLIPS.clear();
        try (InputStream in = ReactionAnimations.class.getResourceAsStream("/assets/" + TelriFen.MOD_ID
                + "/reaction_timings.json")) {
            // A missing timings file fails registration outright rather than leaving the map
            // empty.
            if (in == null) throw new IllegalStateException("Missing reaction timings");
            // Clips are registered in JSON array order, which the LinkedHashMap keeps. A repeated
            // name replaces the earlier map entry. Malformed JSON throws an unchecked exception
            // that the IOException handler doesn't catch.
            for (Timing t : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Timing[].class))
                CLIPS.put(t.name(), builder.nextAccessor("biped/reactions/" + t.name(),
                        a -> new ReactionAnimation(t, a, Armatures.BIPED)));
        } catch (IOException e) { throw new IllegalStateException("Cannot register reactions", e); }
    }
}
