/*
 * Reports whether an entity is still inside the active window of a staged backstab or counter
 * animation. It reads the animation player returned for a null argument from the entity's Epic
 * Fight patch, unwraps its real animation and matches it against the four backstab animations.
 */
package com.telrifen.event;

import com.telrifen.animation.BackstabAnimations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Shared activity predicate for the staged backstab/counter collision boxes. */
public final class CriticalBodyCollision {
    private CriticalBodyCollision() {}

    public static boolean active(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return false;
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(living, LivingEntityPatch.class);
        if (patch == null) return false;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        // An empty or finished player means no active window, and ATTACKER must exist before the
        // get calls below.
        if (player == null || player.isEmpty() || player.isEnd() || BackstabAnimations.ATTACKER == null)
            return false;
        StaticAnimation animation = ((DynamicAnimation) player
                        .getAnimation()
                        .get())
                .getRealAnimation()
                .get();
        // Attacker and victim windows close at different times: at elapsed 3.0 the attacker
        // returns false while the victim still returns true.
        if (animation == BackstabAnimations.ATTACKER.get())
            return player.getElapsedTime() < 2.9F;
        if (animation == BackstabAnimations.VICTIM.get())
            return player.getElapsedTime() < 3.45F;
        // Front variants have no time cutoff here and count while the player has not ended.
        return animation == BackstabAnimations.FRONT_ATTACKER.get()
                || animation == BackstabAnimations.FRONT_VICTIM.get();
    }
}
