package com.telrifen.compat;

import net.neoforged.fml.ModList;

import yesman.epicfight.api.animation.types.DynamicAnimation;

/**
 * Recognizes the cdmoveset execution animations by their base class name.
 */
public final class ResurrectionCompat {
    public static final String MOD_ID = "cdmoveset";

    private static final String EXECUTED_ANIMATION_CLASS =
        "net.corruptdog.cdm.api.animation.types.ExecutedAnimation";
    private static Boolean present;

    private ResurrectionCompat() {}

    public static boolean isPresent() {
        if (present == null) {
            // The result is cached after the first call. A call made before ModList exists stores
            // false permanently.
            present = ModList.get() != null && ModList.get().isLoaded(MOD_ID);
        }
        return present;
    }

    /**
     * Walks the animation's class hierarchy looking for the ExecutedAnimation base class,
     * stopping once it reaches Epic Fight's own classes.
     */
    public static boolean isExecutedAnimation(DynamicAnimation animation) {
        if (!isPresent() || animation == null) {
            return false;
        }

        // Matching is by class name, so cdmoveset's class is never referenced or loaded here.
        for (Class<?> c = animation.getClass(); c != null; c = c.getSuperclass()) {
            if (EXECUTED_ANIMATION_CLASS.equals(c.getName())) {
                return true;
            }

            // This runs after the name test. A hierarchy that reaches Epic Fight's packages
            // without passing ExecutedAnimation ends the walk there.
            if (c.getName().startsWith("yesman.epicfight.")) {
                return false;
            }
        }

        return false;
    }
}
