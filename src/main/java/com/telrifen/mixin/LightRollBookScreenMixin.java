/*
 * Takes over the skill book screen's learn action when the book holds a LightRollSkill, and sends
 * the change-skill request to the server itself. Books for any other skill go through the screen's
 * own acquireSkillTo.
 */
package com.telrifen.mixin;

import com.telrifen.skill.LightRollSkill;
import com.telrifen.skill.PoiseRollSkills;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.client.gui.screen.SkillBookScreen;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPChangeSkill;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;

@Mixin(value = SkillBookScreen.class, remap = false)
public abstract class LightRollBookScreenMixin {
	@Shadow @Final protected Skill skill;
	@Shadow @Final protected Player opener;
	@Shadow @Final protected LocalPlayerPatch playerpatch;
	@Shadow @Final protected InteractionHand hand;
	@Shadow protected abstract boolean consumesItem();

	/**
	 * Runs at the head of acquireSkillTo. Cancelling means the screen's own body never runs for a
	 * light roll book.
	 */
	@Inject(method = "acquireSkillTo", at = @At("HEAD"), cancellable = true, require = 1)
	private void epicfight_poise$requestLearning(SkillContainer container, CallbackInfo ci) {
		if (!(this.skill instanceof LightRollSkill)) return;
		ci.cancel();

		// The book slot is -1 when the book is not consumed. Otherwise it is the selected hotbar
		// slot for the main hand, or 40, the offhand index in the player inventory. For example, a
		// consumed book held in the offhand sends 40.
		int bookSlotIndex = this.consumesItem() ? (this.hand == InteractionHand.MAIN_HAND ? this.opener.getInventory().selected : 40) : -1;
		// The request names PoiseRollSkills.LIGHT_ROLL and the slot of the container being filled.
		EpicFightNetworkManager.sendToServer(new CPChangeSkill(container.getSlot(), PoiseRollSkills.LIGHT_ROLL, bookSlotIndex));
		// Closes the screen once the request has gone out, without waiting for a server reply.
		Minecraft.getInstance().setScreen(null);
	}
}
