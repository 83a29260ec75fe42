/*
 * Turns off collision for invader entities while CriticalBodyCollision reports an entity as
 * active. It hooks the body-collision checks, the pairwise checks and the static unstack routine.
 * Every injection uses require = 0, and the mixin is @Pseudo, so a missing target class or method
 * is skipped rather than failing the load.
 */
package com.telrifen.mixin;

import com.telrifen.event.CriticalBodyCollision;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.bkinvaders.entity.InvaderEntity", remap = false)
public abstract class InvaderCriticalCollisionMixin {



    /**
     * Both method names are listed so the hook matches whichever name the loaded class actually
     * uses. An active invader then reports that nothing can collide with its body.
     */
    @Inject(method = {"canBeCollidedWith", "m_5829_"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void poise$criticalBody(CallbackInfoReturnable<Boolean> cir) {
        if (CriticalBodyCollision.active((Entity) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * One active side in a pair is enough to stop the two entities colliding with each other.
     */
    @Inject(method = {"canCollideWith", "m_7337_"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void poise$criticalPair(Entity other, CallbackInfoReturnable<Boolean> cir) {
        if (CriticalBodyCollision.active((Entity) (Object) this)
                || CriticalBodyCollision.active(other)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * When the entity being moved is active, unstack reports false without running its body.
     */
    @Inject(method = "unstack", at = @At("HEAD"), cancellable = true, require = 0)
    private static void poise$keepPair(Entity mover, Predicate<Entity> solid,
                                       CallbackInfoReturnable<Boolean> cir) {
        if (CriticalBodyCollision.active(mover)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Swaps in a wrapped predicate so active entities never count as solid during unstack, even
     * when the mover itself is not active.
     */
    @ModifyVariable(method = "unstack", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 0)
    private static Predicate<Entity> poise$skipCriticalBodies(Predicate<Entity> solid) {
        return solid.and(entity -> !CriticalBodyCollision.active(entity));
    }
}
