package com.telrifen.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ShieldItem;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.guard.ParryingSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Gates for an Epic Fight parry skill used with a vanilla shield. */
public final class ShieldParry {
	private ShieldParry() {
	}

	/** The guard-slot parrying skill, when the player is in Epic Fight mode and holds a shield. */
	private static SkillContainer selected(PlayerPatch<?> patch) {
		if (patch == null || !patch.isEpicFightMode())
			return null;
		Player player = patch.getOriginal();
		// A shield in either hand is enough.
		if (!(player.getMainHandItem().getItem() instanceof ShieldItem)
				&& !(player.getOffhandItem().getItem() instanceof ShieldItem))
			return null;
		SkillContainer guard = patch.getSkill(SkillSlots.GUARD);
		return guard != null && guard.getSkill() instanceof ParryingSkill ? guard : null;
	}

	public static boolean canRequest(PlayerPatch<?> patch) {
		SkillContainer guard = selected(patch);
		return guard != null && guard.getSkill().canExecute(guard);
	}

	public static boolean isActive(PlayerPatch<?> patch) {
		SkillContainer guard = selected(patch);
		// The skill must be both activated and held.
		return guard != null && guard.isActivated() && patch.isHoldingSkill(guard.getSkill());
	}

	/** True only when this activated guard is the shield parry. */
	public static boolean usesShieldPose(SkillContainer guard) {
		// The executor's own selected guard must be this same container object.
		return guard != null && guard.isActivated() && selected(guard.getExecutor()) == guard;
	}

	public static void onGuardStarted(SkillContainer guard) {
		if (!usesShieldPose(guard))
			return;
		Player player = guard.getExecutor().getOriginal();
		// Stop vanilla shield use while the parry is active.
		if (player.isUsingItem() && player.getUseItem().getItem() instanceof ShieldItem)
			player.stopUsingItem();
	}

	/** Whether the shield in this hand is in use by an active parry. */
	public static boolean ownsShieldUse(LivingEntity entity, InteractionHand hand) {
		// The given hand must hold a shield, while the active parry may come from either hand's
		// shield.
		if (!(entity instanceof Player player)
				|| !(player.getItemInHand(hand).getItem() instanceof ShieldItem))
			return false;
		// A null patch yields false through selected.
		return isActive(EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class));
	}
}
