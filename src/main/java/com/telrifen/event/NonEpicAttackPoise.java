package com.telrifen.event;

import com.telrifen.capability.PoiseCapability;
import com.telrifen.data.PoiseDamageProfiles;
import com.telrifen.data.PoiseDamageRule;
import com.telrifen.data.PoiseHitWindow;
import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/**
 * Poise damage from attackers, including attackers that have no Epic Fight patch.
 *
 * <p>Attack ids come from the Epic Fight damage source, an id bound to the direct-source entity,
 * or a timed marker on the attacker. Hits against players from unpatched attackers are rate
 * limited by a shared hit window.
 */
public final class NonEpicAttackPoise {
	private static final TagKey<EntityType<?>> NO_POISE_DAMAGE =
			TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.tryParse("epicfight_poise:no_poise_damage"));
	/**
	 * Weak keys let entries go once the entity is unloaded, and they compare by identity, so each
	 * entity instance has its own window.
	 */
	private static final PoiseHitWindow<LivingEntity> WINDOW = new PoiseHitWindow<>(new MapMaker().weakKeys().makeMap());
	private static final Map<LivingEntity, MarkedAttack> ATTACKS = new MapMaker().weakKeys().makeMap();
	/** Attack ids bound to direct-source entities, such as projectiles. */
	private static final Map<Entity, ResourceLocation> DIRECT_ATTACKS = new MapMaker().weakKeys().makeMap();

	/**
	 * until is the exclusive game time: the marker applies while the current time is below it.
	 */
	private record MarkedAttack(ResourceLocation id, long until) {}

	private NonEpicAttackPoise() {}

	/** True only when no Epic Fight living patch exists for the attacker. */
	public static boolean unpatched(LivingEntity attacker) {
		return EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class) == null;
	}

	/** Marks the attacker as performing the given attack for the next {@code ticks} game ticks. */
	public static void beginAttack(LivingEntity attacker, ResourceLocation attack, int ticks) {
		// Client-side calls return before validation, so bad arguments only throw on the server.
		if (attacker == null || attacker.level().isClientSide)
			return;
		// Reject a missing id and empty or overly long windows.
		if (attack == null || ticks <= 0 || ticks > 1200)
			throw new IllegalArgumentException("Invalid attack window");
		// Replaces any earlier marker. Example: at game time 100 with ticks 20, until is 120, so
		// the last covered tick is 119.
		ATTACKS.put(attacker, new MarkedAttack(attack, attacker.level().getGameTime() + ticks));
	}

	public static void endAttack(LivingEntity attacker) {
		if (attacker != null && !attacker.level().isClientSide)
			ATTACKS.remove(attacker);
	}

	/** Binds a direct-source entity to one attack id. */
	public static void bindAttack(Entity directSource, ResourceLocation attack) {
		if (directSource == null || directSource.level().isClientSide)
			return;
		if (attack == null)
			throw new IllegalArgumentException("Missing attack ID");
		DIRECT_ATTACKS.put(directSource, attack);
	}

	public static void forgetSource(Entity directSource) {
		DIRECT_ATTACKS.remove(directSource);
	}

	public static PoiseDamageRule.Hit hit(LivingEntity attacker, DamageSource source) {
		if (attacker == null)
			return new PoiseDamageRule.Hit(null, null, null);
		// The Epic Fight animation of the damage source is the first choice for the attack id.
		String attack = null;
		if (source instanceof EpicFightDamageSource epic && epic.getAnimation() != null
				&& epic.getAnimation().registryName() != null) {
			attack = epic.getAnimation().registryName().toString();
		}
		// An id bound to the direct-source entity overrides it.
		Entity direct = source == null ? null : source.getDirectEntity();
		ResourceLocation bound = direct == null ? null : DIRECT_ATTACKS.get(direct);
		if (bound != null)
			attack = bound.toString();
		// The attacker's marker is only used when the attacker itself dealt the hit; expired markers are dropped.
		MarkedAttack marked = source != null && direct != attacker ? null : ATTACKS.get(attacker);
		if (marked != null) {
			if (attacker.level().getGameTime() < marked.until())
				attack = attack == null ? marked.id().toString() : attack;
			else
				ATTACKS.remove(attacker);
		}
		// Hit holds the attack id, the damage type key and the direct entity's type key, each null
		// when unknown.
		return new PoiseDamageRule.Hit(attack, source == null
				? null
				: source.typeHolder().unwrapKey().map(k -> k.location().toString()).orElse(null),
				source == null || source.getDirectEntity() == null ? null
						: BuiltInRegistries.ENTITY_TYPE.getKey(source.getDirectEntity().getType()).toString());
	}

	/** Whether a hit from this attacker may be queued for poise damage. */
	public static boolean mayQueue(LivingEntity target, LivingEntity attacker, PoiseDamageRule.Hit hit) {
		if (attacker.getType().is(NO_POISE_DAMAGE))
			return false;
		if (!unpatched(attacker))
			return true;
		// Only checks the window; the hit is recorded in consume.
		if (target instanceof Player && !WINDOW.permits(target, target.level().getGameTime()))
			return false;
		PoiseDamageRule profile =
				PoiseDamageProfiles.get(BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType()));
		return PoiseDamageRule.outgoing(false, profile, hit, 0) > 0;
	}

	/**
	 * @return whether the target's poise broke from this hit.
	 */
	public static boolean consume(PoiseCapability pool, LivingEntity target, LivingEntity attacker, double nativeDamage,
			double reduction, PoiseDamageRule.Hit hit, boolean ignoredExplicit) {
		if (target == null || target.level().isClientSide)
			return false;
		// A null attacker is treated as unpatched but gets no profile.
		boolean nonEpic = attacker == null || unpatched(attacker);

		if (attacker != null && attacker.getType().is(NO_POISE_DAMAGE))
			return false;
		// Attackers without an Epic Fight patch use their entity type's damage profile.
		PoiseDamageRule profile = nonEpic && attacker != null
				? PoiseDamageProfiles.get(BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType()))
				: null;
		double damage = PoiseDamageRule.outgoing(!nonEpic, profile, hit, nativeDamage);
		// Reduction is a fraction removed: damage 8 with reduction 0.25 gives 6. A reduction of 1
		// or more leaves nothing, which the next check rejects.
		damage *= 1 - reduction;
		// Also rejects NaN and infinite results.
		if (!Double.isFinite(damage) || damage <= 0)
			return false;
		long now = target.level().getGameTime();
		// Hits from unpatched attackers against players are limited by the hit window.
		if (nonEpic && target instanceof Player && !WINDOW.permits(target, now))
			return false;
		boolean broke = pool.consumePoise(damage);
		// The window is recorded only after poise was consumed, so rejected hits do not use it up.
		if (nonEpic && target instanceof Player)
			WINDOW.applied(target, now);
		return broke;
	}

	/**
	 * Direct-source bindings are kept; forgetSource clears those.
	 */
	public static void forget(LivingEntity entity) {
		WINDOW.forget(entity);
		ATTACKS.remove(entity);
	}
}
