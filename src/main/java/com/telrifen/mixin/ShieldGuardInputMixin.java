/*
 * Changes the two class checks in the client's maybeGuard so that holding a shield no longer
 * blocks the guard when ShieldParry allows a shield parry request.
 */
package com.telrifen.mixin;

import com.telrifen.event.ShieldParry;

import net.minecraft.world.item.ShieldItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

/**
 * Shield guard input: the shield class check in maybeGuard no longer vetoes the guard when a
 * learned shield parry can be requested.
 */
@Mixin(value = ControlEngine.class, remap = false)
public abstract class ShieldGuardInputMixin {

    /**
     * Gives access to the control engine's local player patch.
     */
    @Shadow(remap = false)
    public abstract LocalPlayerPatch getPlayerPatch();

    /**
     * require = 2 and allow = 2 mean exactly two isAssignableFrom calls in maybeGuard must match.
     */
    @Redirect(method = "maybeGuard",
            at = @At(value = "INVOKE", target = "Ljava/lang/Class;isAssignableFrom(Ljava/lang/Class;)Z"),
            remap = false, require = 2, allow = 2)
    private boolean epicfight_poise$learnedShieldParry(Class<?> type, Class<?> heldType) {
        // The original check, which is true when the held item's class matches the vetoed type.
        boolean shieldVeto = type.isAssignableFrom(heldType);
        // Only the ShieldItem check is waived; for example, a held shield with canRequest true
        // yields false, so that check no longer stops the guard.
        return shieldVeto && (type != ShieldItem.class || !ShieldParry.canRequest(getPlayerPatch()));
    }
}
