/*
 * Holds the accessor for the flask drinking animation; it stays null until register is called with
 * a builder.
 */
package com.telrifen.animation;

import yesman.epicfight.api.animation.AnimationManager;

public final class DrinkingAnimations {
    public static AnimationManager.AnimationAccessor<DrinkingAnimation> DRINK;

    private DrinkingAnimations() {
    }

    public static void register(AnimationManager.AnimationBuilder builder) {
        DRINK = builder.nextAccessor("biped/living/biped_flask_drink",
            DrinkingAnimation::new);
    }
}
