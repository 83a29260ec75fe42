/*
 * Picks the reaction clip for a server-side stun. An attacker may first call stage to record a
 * kind and hit origin for this tick; prepare then reads that data, steps repeated hits during
 * recovery down a strength ladder, and swaps in air clips for airborne targets. prepare also
 * records a Chain whose window landed can reset. afterStun adds knockback once a launch or
 * blowaway clip is actually playing. guardBroken and test play clips directly and clear the chain,
 * so the next stun starts from full strength.
 */
package com.telrifen.event;

import com.telrifen.animation.PoiseAnimations;
import com.telrifen.animation.ReactionAnimation;
import com.telrifen.animation.ReactionAnimations;
import com.telrifen.api.KnockdownRecovery;
import com.telrifen.capability.StanceCapability;
import com.telrifen.compat.CombatEvolutionCompat;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Chooses the dedicated reaction animation for a stun, tracking staged hit data and repeated hits
 * during recovery.
 */
public final class ReactionRuntime {
	private record Pending(long tick, String kind, Vec3 origin) {
	}

	private record Chain(int next, double until) {
	}

	public record Selection(AnimationManager.AnimationAccessor<ReactionAnimation> animation, Vec3 origin) {
	}

	private static final Map<LivingEntity, Pending> PENDING = new WeakHashMap<>();
	/** Next ladder step and the game time until which a new hit continues the chain. */
	private static final Map<LivingEntity, Chain> CHAINS = new WeakHashMap<>();
	/**
	 * Indexed by step: 0 is long, 1 medium, 2 short, 3 and 4 minimum, and 5 means no reaction.
	 */
	private static final String[] LADDER = {"long", "medium", "short", "minimum", "minimum", "none"};

	private ReactionRuntime() {
	}

	public static void stage(LivingEntity target, String kind, Vec3 origin) {
		if (!target.level().isClientSide)
			PENDING.put(target, new Pending(target.level().getGameTime(), kind, origin));
	}

	public static ReactionAnimation current(LivingEntityPatch<?> patch) {
		AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
		if (player == null || player.isEmpty() || player.isEnd())
			return null;
		return player.getRealAnimation().get() instanceof ReactionAnimation reaction
				? reaction : null;
	}

	public static boolean protectedTarget(LivingEntity entity) {
		return entity.isDeadOrDying() || PoiseEventHandler.isStanceLocked(entity)
				|| StanceCapability.of(entity).map(StanceCapability::isBroken).orElse(false)
				|| CombatEvolutionCompat.isStunProtected(entity);
	}

	public static Selection prepare(LivingEntityPatch<?> patch, StunType type) {
		// Only server-side player and humanoid mob patches get dedicated reactions. Stun types
		// other than short, long and knockdown fall through to the caller's default handling.
		if (patch.isLogicalClient() || !(patch instanceof HumanoidMobPatch<?> || patch instanceof PlayerPatch<?>))
			return null;
		LivingEntity entity = patch.getOriginal();
		Pending pending = PENDING.get(entity);
		if (type != StunType.SHORT && type != StunType.LONG && type != StunType.KNOCKDOWN)
			return null;

		if (protectedTarget(entity))
			return null;
		long now = entity.level().getGameTime();
		// Staged data counts only if it was staged on this same game tick. Otherwise the stun type
		// is mapped directly, so KNOCKDOWN gives "knockdown", LONG gives "long", and everything
		// else gives "short".
		String kind = pending == null || pending.tick != now
				? type == StunType.KNOCKDOWN ? "knockdown" : type == StunType.LONG ? "long" : "short"
				: pending.kind == null ? type == StunType.KNOCKDOWN ? "knockdown" : type == StunType.LONG ? "long" : "short" : pending.kind;
		Vec3 origin = pending == null || pending.tick != now ? null : pending.origin;
		if ("none".equals(kind))
			return new Selection(null, origin);
		// A lower number means a stronger reaction. Kinds outside the ladder, such as knockdown,
		// count as strongest (0).
		int strength = switch (kind) {
			case "long" -> 0;
			case "medium" -> 1;
			case "short" -> 2;
			case "minimum" -> 3;
			default -> 0;
		};
		Chain previous = CHAINS.get(entity);
		// A reaction is still recovering within its chain window or before its dodge point.
		ReactionAnimation active = current(patch);
		boolean recovering = active != null && (now < (previous == null ? 0 : previous.until())
				|| active.timing.fallEnd() > 0 && patch.getAnimator().getPlayerFor(null).getElapsedTime()
				< active.timing.dodge() - ReactionAnimation.BLEND);
		// Worked example of repeated "long" hits while still recovering. The first hit uses index
		// 0 and stores next=1. Later hits play medium, short, minimum and minimum. After that,
		// next reaches 5 and the hit is returned with no animation.
		int index = previous != null && recovering ? Math.max(strength, previous.next()) : strength;
		if (index >= 5)
			return new Selection(null, origin);
		// Repeated hits during recovery step down the ladder to weaker reactions.
		if (index > strength)
			kind = LADDER[index];
		// Airborne targets use the air reactions, except for blowaway.
		boolean airborne = KnockdownRecovery.waitsForLanding(entity);
		// An index of 1 or more (medium or weaker, or stepped down) becomes air_light. Index 0
		// becomes air_knockdown.
		if (airborne && !kind.equals("blowaway"))
			kind = index >= 1 ? "air_light" : "air_knockdown";
		// Without an origin the hit is treated as coming from the front.
		PoiseAnimations.HitSide side = origin == null ? PoiseAnimations.HitSide.FRONT
				: PoiseAnimations.sideOf(entity.getX(), entity.getZ(), entity.getYRot(), origin.x, origin.z);
		String name = clipName(kind, side);
		AnimationManager.AnimationAccessor<ReactionAnimation> animation = ReactionAnimations.CLIPS.get(name);
		if (animation == null)
			return null;
		// The dodge time is in seconds and is multiplied by 20 to get ticks. Air clips keep the
		// chain open indefinitely until landed sets a finite window.
		CHAINS.put(entity, new Chain(Math.min(5, index + 1),
				animation.get().timing.air() ? Double.POSITIVE_INFINITY : now + animation.get().timing.dodge() * 20.0F));
		return new Selection(animation, origin);
	}

	public static String clipName(String kind, PoiseAnimations.HitSide side) {
		return switch (kind) {
			// Ladder kinds get a two-digit suffix from the side's one-based ordinal, so the first
			// HitSide constant gives "_01". Directional kinds use the side name, for example
			// "stagger_push_back". A "getup_" kind is used unchanged, and any other kind is just
			// prefixed, for example "stagger_slam".
			case "minimum", "short", "medium", "long" -> "stagger_" + kind + "_0" + (side.ordinal() + 1);
			case "push", "weakpoint", "knockdown", "blowaway", "breath" -> "stagger_" + kind + "_" + side.name().toLowerCase(Locale.ROOT);
			default -> kind.startsWith("getup_") ? kind : "stagger_" + kind;
		};
	}

	public static void landed(LivingEntity entity, float gate) {
		// Keeps the chain step but restarts its window at now plus gate seconds. This replaces the
		// infinite window that an air clip set.
		Chain c = CHAINS.get(entity);
		if (c != null)
			CHAINS.put(entity, new Chain(c.next(), entity.level().getGameTime() + gate * 20.0F));
	}

	/**
	 * Launch sends the entity 0.18 horizontally away and 0.65 up, while blowaway sends it 0.65
	 * away and 0.22 up. "Away" means away from the origin, or backward along the look direction
	 * when there is no origin. Setting hurtMarked asks the server to send the new velocity to
	 * clients.
	 */
	public static void afterStun(LivingEntityPatch<?> patch, Selection selection) {
		// Only push the entity when the selected reaction actually started.
		if (selection == null || selection.animation == null || current(patch) != selection.animation.get())
			return;
		String name = selection.animation.get().timing.name();
		if (!name.contains("launch") && !name.contains("blowaway"))
			return;
		LivingEntity entity = patch.getOriginal();
		Vec3 away = selection.origin == null ? entity.getLookAngle().scale(-1)
				: entity.position().subtract(selection.origin);
		// The vertical part is dropped before normalizing, so the horizontal push has the same
		// strength however high or low the origin is.
		away = new Vec3(away.x, 0, away.z).normalize();
		entity.setDeltaMovement(away.scale(name.contains("launch") ? 0.18 : 0.65).add(0,
				name.contains("launch") ? 0.65 : 0.22, 0));
		entity.hurtMarked = true;
	}

	public static void guardBroken(PlayerPatch<?> patch) {
		Player entity = patch.getOriginal();
		if (!BackstabController.ready(entity) || protectedTarget(entity)
				|| CombatEvolutionCompat.handoffActive())
			return;
		StaticAnimation current = patch.getAnimator().getPlayerFor(null).getRealAnimation().get();
		// The two-handed clip is chosen only when the running animation is Epic Fight's greatsword
		// guard break.
		boolean twohanded = current == Animations.GREATSWORD_GUARD_BREAK.get();
		AnimationManager.AnimationAccessor<ReactionAnimation> clip =
				ReactionAnimations.CLIPS.get(twohanded ? "stagger_guardbreak_twohanded" : "stagger_guardbreak");
		if (clip != null) {
			CHAINS.remove(entity);
			patch.playAnimationSynchronized(clip, 0.0F);
		}
	}

	/** Operator path: plays exactly the named reaction on an eligible entity. */
	public static boolean test(LivingEntity entity, String kind, PoiseAnimations.HitSide side) {
		// This uses the same eligibility rules as prepare but skips staging and the ladder. It
		// clears the chain and passes a null origin, so any push goes backward along the entity's
		// look direction.
		LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
		if (patch == null || !(patch instanceof PlayerPatch<?> || patch instanceof HumanoidMobPatch<?>)
				|| protectedTarget(entity))
			return false;
		var anim = ReactionAnimations.CLIPS.get(clipName(kind, side));
		if (anim == null)
			return false;
		CHAINS.remove(entity);
		patch.playAnimationSynchronized(anim, 0.0F);
		afterStun(patch, new Selection(anim, null));
		return true;
	}
}
