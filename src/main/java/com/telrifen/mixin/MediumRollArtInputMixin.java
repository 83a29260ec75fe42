/*
 * Hooks the Weapon Arts input entry point. It stops presses that arrive while
 * MediumRollAttackGate's secondary gate is closed. Each stopped press is handed to
 * ArtInputBuffer.hold through reflection so it can be queued, and if that API cannot be reached
 * the press is just dropped.
 */
package com.telrifen.mixin;

import com.telrifen.animation.MediumRollAttackGate;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks Weapon Arts input while the roll gate is closed, queueing it in the arts input buffer when that API is available.
 */
@Pseudo
@Mixin(targets = "com.bk.arts.art.WeaponArts", remap = false)
public abstract class MediumRollArtInputMixin {
	/**
	 * Cached after the first successful lookup, so reflection runs once per game session.
	 */
	@Unique private static Method epicfight_poise$bufferHold;
	/**
	 * Once set, buffering is never tried again, and every later blocked press is cancelled without
	 * being queued.
	 */
	@Unique private static boolean epicfight_poise$bufferLookupFailed;

	@Inject(method = "input(Lnet/minecraft/server/level/ServerPlayer;Lcom/bk/arts/art/ArtInput;I)V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void epicfight_poise$rollAttackTail(ServerPlayer player, @Coerce Object input, int dirs, CallbackInfo ci) {
		// Release inputs always pass. The input's type is only known as Object here, so it is
		// matched by its enum constant name.
		if (input instanceof Enum<?> value && "ART_RELEASE".equals(value.name())) return;
		if (!MediumRollAttackGate.secondaryBlocked(player)) return;
		if (!epicfight_poise$bufferLookupFailed) {
			try {
				// The lookup uses the input's runtime class as the parameter type, so hold must
				// declare exactly that type for getMethod to find it.
				if (epicfight_poise$bufferHold == null) epicfight_poise$bufferHold = Class.forName("com.bk.arts.art.ArtInputBuffer").getMethod("hold", ServerPlayer.class, input.getClass(), int.class);
				epicfight_poise$bufferHold.invoke(null, player, input, dirs);
			} catch (ReflectiveOperationException | LinkageError e) {
				// Any reflective or linkage failure disables buffering for good and logs the
				// exception once.
				epicfight_poise$bufferLookupFailed = true;
				LogManager.getLogger("epicfight_poise").warn("Weapon Arts input buffer API changed; blocked roll presses cannot be queued.", e);
			}
		}
		// Cancels whether or not buffering worked, so a blocked press never reaches the art
		// itself.
		ci.cancel();
	}
}
