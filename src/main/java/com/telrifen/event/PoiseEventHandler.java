/*
 * Runs a server-side poise and stance system for living entities, driven by NeoForge events plus a
 * stun hook registered with Epic Fight. Every tick, each living entity first applies hits queued
 * in earlier ticks, then has its swing-window and animation poise modifiers and its max poise
 * refreshed. Non-player humanoids also recompute stance, hold the stance-broken animation and have
 * their AI frozen. Players get guard-class, two-handing and powerstance modifiers, a stamina-regen
 * delay and front-stab detection. Hits arrive through onEntityStun for Epic Fight attacks, through
 * damage events for arrows and other hits (queued and resolved a tick later), and through the
 * public applyExternalHit methods. All per-entity state lives in static maps stamped with game
 * ticks and is cleared in onEntityLeaveLevel.
 */
package com.telrifen.event;

import com.telrifen.animation.MediumRollAnimation;
import com.telrifen.animation.StanceAnimations;
import com.telrifen.api.AnimationPoiseBonuses;
import com.telrifen.api.MeleeHitPoise;
import com.telrifen.api.PoiseAttackMultipliers;
import com.telrifen.api.StaggerReactions;
import com.telrifen.api.StanceAttackMultipliers;
import com.telrifen.api.WeaponStaggerDefaults;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.capability.StanceCapability;
import com.telrifen.compat.CombatEvolutionCompat;
import com.telrifen.compat.ResurrectionCompat;
import com.telrifen.config.GuardClass;
import com.telrifen.config.PoiseConfig;
import com.telrifen.config.WeaponImpactConfig;
import com.telrifen.data.MeleeImpact;
import com.telrifen.data.PoiseDamageRule;
import com.telrifen.data.ReactionSafety;
import com.telrifen.effect.TooHeavyGearEffect;
import com.telrifen.network.StanceSync;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModEffects;
import com.telrifen.registry.NaturalPoiseRegistry;
import com.google.common.collect.MapMaker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DodgeAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.entity.StunnedEvent;
import yesman.epicfight.registry.entries.EpicFightAttributes;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.HurtableEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.gamerule.EpicFightGameRules;

public class PoiseEventHandler {

    // --- Mob Weapon Hit Damage Scaler ---
    private static final double MOB_WEAPON_POISE_SCALE = 0.5;
    /**
     * Base poise damage for a non-player Epic Fight humanoid attacking without a weapon; the
     * attacker's POISE_DAMAGE attribute is added on top of it.
     */
    private static final double UNARMED_HUMANOID_POISE_DAMAGE = 30.0;
    /**
     * Flat poise damage for arrows from a bow or crossbow holder. It is also the base for unarmed,
     * non-humanoid attackers, scaled there by their IMPACT value: with impact 1.5 and no
     * POISE_DAMAGE, 50 × 1.5 gives 75.
     */
    private static final double ARROW_POISE_DAMAGE = 50.0;

    // --- ID's for different damages and stuff ---
    private static final ResourceLocation WEAPON_POISE_BONUS_ID = id("weapon_swing_poise_bonus");
    /**
     * Fixed modifier ids let updateModifier find its own earlier modifier on an attribute and
     * replace or remove it, instead of stacking a new one each tick.
     */
    private static final ResourceLocation ANIMATION_POISE_BONUS_ID = id("animation_poise_bonus");
    private static final ResourceLocation GUARD_RECOVERY_ID = id("guard_class_recovery");
    private static final ResourceLocation MAX_STAMINA_FLOOR_ID = id("max_stamina_floor");
    private static final ResourceLocation GUARD_EFFECTIVENESS_ID = id("guard_class_effectiveness");
    private static final ResourceLocation GUARD_BOOST_ID = id("guard_class_boost");
    /**
     * Animation-driven hyper armor is granted in slices of at most this many ticks and only
     * renewed when nearly spent, so it lapses within about 5 ticks after the animation stops
     * granting it.
     */
    private static final int HYPER_ARMOR_SLICE_TICKS = 5;
    private static final ResourceLocation TWO_HANDING_DMG_ID = id("two_handing_poise_damage");
    private static final ResourceLocation TWO_HANDING_STANCE_ID = id("two_handing_stance_damage");
    private static final ResourceLocation UNARMED_STANCE_ID = id("unarmed_stance_from_impact");
    private static final ResourceLocation POWERSTANCE_DMG_ID = id("powerstance_poise_damage");

    private static final ResourceLocation POWERSTANCE_STANCE_ID = id("powerstance_stance_damage");

    /**
     * Dodge i-frame end tick per entity. Guava weak keys compare entities by identity and do not
     * keep removed entities alive; onEntityLeaveLevel also removes entries on both sides.
     */
    private static final Map<LivingEntity, Long> DODGE_IFRAME_UNTIL = new MapMaker().weakKeys().makeMap();
    /**
     * Game tick in which onEntityStun last handled a hit on this victim. resolveUniversalPoise
     * skips queued hits from that same tick so one Epic Fight hit is not counted twice, except
     * when the attacker is unpatched.
     */
    private static final Map<java.util.UUID, Long> STUN_HANDLED_TICK = new HashMap<>();
    /**
     * A damage-event hit waiting one tick: who hit, in which tick, the stagger reaction to stage
     * (only for direct melee), where the hit came from, and the PoiseDamageRule hit data.
     */
    private record PendingUniversalHit(java.util.UUID attackerUuid, long tick,
                                       String reaction, net.minecraft.world.phys.Vec3 origin,
                                       PoiseDamageRule.Hit attack) {}
    /**
     * Queued universal-poise hits per victim UUID. Lists are removed as soon as they become empty.
     */
    private static final Map<java.util.UUID, java.util.List<PendingUniversalHit>>
            PENDING_UNIVERSAL_HIT = new HashMap<>();
    /**
     * Tick at which stamina regen may resume after the player's latest attack animation started.
     */
    private static final Map<java.util.UUID, Long> REGEN_READY_AT = new HashMap<>();
    /**
     * Identity hash of the attack animation last seen, so a new swing is told apart from later
     * ticks of the same one.
     */
    private static final Map<java.util.UUID, Integer> REGEN_LAST_ANIM = new HashMap<>();
    /**
     * Fallback stamina cost per attack with an "efn" weapon, used when the config value is
     * unavailable.
     */
    private static final float EFN_ATTACK_STAMINA_COST = 1.5F;

    /**
     * Identity hash of the last charged attack animation per player; -1 means the player was not
     * attacking last tick, so the next attack is charged.
     */
    private static final Map<java.util.UUID, Integer> EFN_LAST_ANIM = new HashMap<>();

    /**
     * Tick in which a hit did not break poise. onLivingKnockBack cancels knockback in that exact
     * tick and always removes the stamp.
     */
    private static final Map<java.util.UUID, Long> NO_BREAK_KB_SUPPRESS = new HashMap<>();
    /**
     * Knockback strength stored when a hit breaks poise, stamped with its tick and read back in
     * the same tick by onLivingDamage or consumePendingKbImpact.
     */
    private static final Map<java.util.UUID, PendingImpact> PENDING_KB_IMPACT = new HashMap<>();

    // --- Front Stab ---
    private static final java.util.Map<java.util.UUID, Integer> FRONT_STAB_LAST_ANIM = new HashMap<>();
    /**
     * Front-stab reach in blocks. It sizes the search box and also caps the center-to-center
     * distance to a candidate.
     */
    private static final double FRONT_STAB_REACH = 4.0D;
    /**
     * Cosine of 45° (about 0.7071). It is the threshold both for the player's look cone and for
     * requiring the player to stand in front of the target.
     */
    private static final double FRONT_STAB_CONE_COS = Math.cos(Math.toRadians(45.0D));
    /**
     * Front-stab damage is the player's ATTACK_DAMAGE times this, times the weapon tier's
     * frontStabMultiplier and ExecutionSignal's multiplier.
     */
    private static final double FRONT_STAB_DAMAGE_MULTIPLIER = 2.0D;
    /**
     * Teleport placement offsets, in blocks, measured from the target's position along its facing;
     * triggerFrontStab traces a full example.
     */
    private static final double FRONT_STAB_TELEPORT_DISTANCE = 1.0D;
    private static final double FRONT_STAB_BACK_OFFSET = 0.4D;
    private static final double FRONT_STAB_LEFT_OFFSET = -0.2D;
    /**
     * At most one front stab in progress per player: target UUID, trigger tick, and whether the
     * first of its two hits has landed.
     */
    private static final Map<java.util.UUID, PendingFrontStabHit>
            PENDING_FRONT_STAB_HIT = new HashMap<>();
    /**
     * Tick until which a front-stabbing player ignores incoming damage, knockback and stuns.
     */
    private static final Map<java.util.UUID, Long> FRONT_STAB_INVULN_UNTIL = new HashMap<>();
    /**
     * Tick until which a front-stab victim playing STANCE_BROKEN_TAKING_HIT counts as
     * stance-locked.
     */
    private static final Map<java.util.UUID, Long> FRONT_STAB_TARGET_LOCK_UNTIL = new HashMap<>();
    /**
     * Tick until which an entity playing STANCE_BROKEN counts as stance-locked; set by
     * finishStanceBreak.
     */
    private static final Map<java.util.UUID, Long> STANCE_BREAK_LOCK_UNTIL = new HashMap<>();
    /**
     * X/Z position recorded on the first tick of a stance break; holdStanceBreakAnimation pulls
     * the entity back to it each tick.
     */
    private static final Map<java.util.UUID, net.minecraft.world.phys.Vec3>
            STANCE_BREAK_ANCHOR = new HashMap<>();

    /**
     * Caches per animation class whether it counts as a dodge. It is concurrent because
     * isDodgeShaped is public-facing through isDodgeIFrameExpired and may be reached from more
     * than one thread.
     */
    private static final Map<Class<?>, Boolean> DODGE_SHAPE_CACHE =
            new ConcurrentHashMap<>();

    /**
     * Entity types in this tag use player poise rules: max poise comes from the attribute alone,
     * and a poise-holding hit cancels the stun even for bypass stun types.
     */
    public static final net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>>
            PLAYER_POISE_RULES = net.minecraft.tags.TagKey.create(
            net.minecraft.core.registries.Registries.ENTITY_TYPE,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "epicfight_poise", "player_poise_rules"));

    /**
     * Must be called once for onEntityStun to receive Epic Fight stuns; without it, Epic Fight
     * hits never touch poise or stance.
     */
    public void registerEpicFightHooks() {
        EpicFightEventHooks.Entity.ON_STUNNED.registerEvent(
                this::onEntityStun, "epicfight_poise:stun_gate");
    }

    /**
     * Builds an id in this handler's namespace for modifier ids.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("epicfight_poise", path);
    }

    /**
     * Removes one queued universal hit from this attacker stamped with the current tick, so a hit
     * already handled directly is not applied again a tick later by resolveUniversalPoise. Only
     * the most recent match is removed; the list is dropped once empty.
     */
    private static void acknowledgeExternalHit(LivingEntity entity, LivingEntity attacker) {
        java.util.List<PendingUniversalHit> hits = PENDING_UNIVERSAL_HIT.get(entity.getUUID());
        if (hits == null) {
            return;
        }
        long now = entity.level().getGameTime();
        for (int i = hits.size() - 1; i >= 0; i--) {
            PendingUniversalHit hit = hits.get(i);
            if (hit.tick() != now || !hit.attackerUuid().equals(attacker.getUUID())) {
                continue;
            }
            hits.remove(i);
            if (hits.isEmpty()) {
                PENDING_UNIVERSAL_HIT.remove(entity.getUUID());
            }
            return;
        }
    }


    /**
     * Always removes the entry, but returns the impact only when it was stored this game tick; a
     * stale entry from an earlier tick yields null and is discarded.
     */
    public static Float consumePendingKbImpact(LivingEntity entity) {
        PendingImpact pending = PENDING_KB_IMPACT.remove(entity.getUUID());
        return pending != null && pending.tick() == entity.level().getGameTime()
                ? pending.impact() : null;
    }

    /**
     * Knockback impact queued by onEntityStun; tick makes the value valid only within the tick it
     * was stored.
     */
    private record PendingImpact(long tick, float impact) {}

    /**
     * Expiry is lazy: the entry is removed the first time it is checked at or after its end tick.
     * The client side always answers false.
     */
    private static boolean isFrontStabInvulnerable(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide) {
            return false;
        }
        Long until = FRONT_STAB_INVULN_UNTIL.get(entity.getUUID());
        if (until == null) {
            return false;
        }
        if (entity.level().getGameTime() >= until) {
            FRONT_STAB_INVULN_UNTIL.remove(entity.getUUID());
            return false;
        }
        return true;
    }

    /**
     * Per-tick driver. On the server it applies queued hits before the poise capability ticks, and
     * player logic runs before the poise update, so the modifiers written here count toward this
     * tick's max poise.
     */
    @SubscribeEvent
    public void onLivingTick(EntityTickEvent.Pre pre) {
        if (!(pre.getEntity() instanceof LivingEntity entity)) return;

        if (!entity.level().isClientSide) {
            resolveUniversalPoise(entity);
            DirectionalStagger.holdFacing(entity);
            // Players are skipped for unarmed stance and StaggerRoot; player stance is never held
            // broken (see below).
            if (!(entity instanceof Player)) {
                updateUnarmedStance(entity);
            }
            if (!(entity instanceof Player)) {
                StaggerRoot.tick(entity);
            }
        }

        if (!entity.level().isClientSide && entity instanceof Player player) {
            updateConditionalModifiers(player);
            TooHeavyGearEffect.update(player);
            if (player instanceof ServerPlayer serverPlayer) {
                GuardHandler.tick(serverPlayer);
            }
            applyStaminaRegenDelay(player);
            applyEFNAttackStamina(player);

            updateFrontStab(player);
            resolvePendingFrontStabHit(player);

            // Any stance break on a player is ended on the next server tick, so only non-players
            // stay broken.
            StanceCapability.of(player).ifPresent(st -> {
                if (st.isBroken()) st.endBreak();
            });
        }

        // Runs on both sides. The swing window and animation bonus return early on the client, but
        // max poise is still recomputed and the capability ticked there.
        PoiseCapability.of(entity).ifPresent(cap -> {
            updateSwingPoiseWindow(entity, cap);
            updateAnimationPoiseBonus(entity);
            cap.setMaxPoise(calculateMaxPoise(entity));
            cap.tick();
        });

        if (!entity.level().isClientSide && !(entity instanceof Player) && isHumanoid(entity)) {
            StanceCapability.of(entity).ifPresent(st -> {
                // A dying entity has its break ended and any AI freeze from this handler lifted,
                // and skips the rest.
                if (entity.isDeadOrDying()) {
                    releaseStanceLock(entity, st);
                    return;
                }
                st.setMaxStance(calculateMaxStance(entity));
                st.tick();

                // StanceSync.tick runs every tick after the stance tick, so the state it reads
                // already includes this tick's regeneration and max.
                StanceSync.tick(entity, st);

                // While CombatEvolutionCompat has taken over (handoff active, stun-protected
                // target, or a Resurrection execution), the stance-broken animation is not held
                // and the break alone does not freeze AI.
                boolean ceHandoff = CombatEvolutionCompat.handoffActive()
                        || CombatEvolutionCompat.isStunProtected(entity)
                        || isBeingExecutedByResurrection(entity);
                if (st.isBroken() && !ceHandoff) {
                    holdStanceBreakAnimation(entity);
                } else {
                    // Dropping the anchor whenever the entity is not held lets the next break
                    // record a fresh position.
                    STANCE_BREAK_ANCHOR.remove(entity.getUUID());
                }

                // BackstabController ownership freezes AI even during a handoff.
                boolean disableAi = BackstabController.owns(entity)
                        || (!ceHandoff && (st.isBroken() || isStanceLocked(entity)));
                if (entity instanceof Mob mob) {
                    if (disableAi) {
                        // AI is frozen only if it was running, and the flag records that this
                        // handler froze it. A mob already set NoAi elsewhere is left alone and
                        // never unfrozen here.
                        if (!mob.isNoAi()) {
                            mob.setNoAi(true);
                            st.setAiFrozenByStance(true);
                        }
                    } else if (st.isAiFrozenByStance()) {
                        mob.setNoAi(false);
                        st.setAiFrozenByStance(false);
                    }
                }
            });
        }
    }

    /**
     * The first held tick records the position; later ticks snap X/Z back to it while leaving Y
     * free, so the entity can still fall. STANCE_BROKEN is replayed only when something else
     * replaced it.
     */
    private static void holdStanceBreakAnimation(LivingEntity entity) {
        if (entity.isDeadOrDying()) return;
        if (CombatEvolutionCompat.isStunProtected(entity)) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null) return;
        var uuid = entity.getUUID();
        var anchor = STANCE_BREAK_ANCHOR.get(uuid);
        if (anchor == null) {
            STANCE_BREAK_ANCHOR.put(uuid, entity.position());
        } else if (entity.getX() != anchor.x || entity.getZ() != anchor.z) {
            entity.setPos(anchor.x, entity.getY(), anchor.z);
        }
        var animPlayer = patch.getServerAnimator().animationPlayer;
        var broken = StanceAnimations.STANCE_BROKEN;
        boolean alreadyPlaying = !animPlayer.isEmpty()
                && animPlayer.getAnimation().get() == broken.get();
        if (alreadyPlaying) return;
        patch.playAnimationInstantly(broken);
    }

    /**
     * Package-level entry for other handlers: ends any stance break, lifts an AI freeze this
     * handler set, and forgets the anchor.
     */
    static void beginCritical(LivingEntity entity) {
        StanceCapability.of(entity).ifPresent(st -> releaseStanceLock(entity, st));
        STANCE_BREAK_ANCHOR.remove(entity.getUUID());
    }

    /**
     * The AI freeze is undone only when the stance capability's flag shows this handler set it.
     */
    private static void releaseStanceLock(LivingEntity entity, StanceCapability st) {
        st.endBreak();
        STANCE_BREAK_ANCHOR.remove(entity.getUUID());
        if (entity instanceof Mob mob && st.isAiFrozenByStance()) {
            mob.setNoAi(false);
            st.setAiFrozenByStance(false);
        }
    }

    /**
     * Unfreezes mobs on death so a corpse is not left with NoAi set by a stance break.
     */
    @SubscribeEvent
    public void onLivingDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (entity.level().isClientSide) return;
        StanceCapability.of(entity).ifPresent(st -> releaseStanceLock(entity, st));
    }

    /**
     * A MAX_STANCE of zero or less falls back to the configured base, then armor adds linearly.
     * For example, with base 100, 5 per armor point and armor 10, the result is 150.
     */
    private double calculateMaxStance(LivingEntity entity) {
        double stance = getAttributeSafe(entity, ModAttributes.MAX_STANCE);
        if (stance <= 0) stance = PoiseConfig.getOr(PoiseConfig.BASE_STANCE, PoiseConfig.DEFAULT_BASE_STANCE);
        return stance + entity.getArmorValue()
                * PoiseConfig.getOr(PoiseConfig.STANCE_PER_ARMOR_POINT,
                        PoiseConfig.DEFAULT_STANCE_PER_ARMOR_POINT);
    }

    /**
     * An entity counts as humanoid only when Epic Fight gives it a HumanoidMobPatch.
     */
    private static boolean isHumanoid(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, HumanoidMobPatch.class) != null;
    }

    /**
     * Null when there is no patch or no current animation; otherwise whatever
     * StanceAttackMultipliers.getFlat returns. A non-null value replaces attribute-based stance
     * damage in onEntityStun.
     */
    private static Double resolveFlatStance(LivingEntityPatch<?> patch) {
        if (patch == null) return null;
        AnimationPlayer animPlayer = patch.getServerAnimator().animationPlayer;
        if (animPlayer.isEmpty()) return null;
        return StanceAttackMultipliers.getFlat(animPlayer.getAnimation().get());
    }

    /**
     * Matches the stun type name case-insensitively against the configured list. If reading the
     * config throws, only KNOCKDOWN and NEUTRALIZE bypass.
     */
    private static boolean bypassesPoiseGate(StunType stunType) {
        try {
            for (var allowed : PoiseConfig.POISE_BYPASS_STUN_TYPES.get()) {
                if (stunType.name().equalsIgnoreCase(allowed)) return true;
            }
        } catch (Throwable ignored) {
            return stunType == StunType.KNOCKDOWN || stunType == StunType.NEUTRALIZE;
        }
        return false;
    }

    /**
     * Stores the tick the dodge's i-frames end, counted from animation start. For example, 0.5 s
     * becomes 10 ticks after now.
     */
    public static void onAnimationBegin(LivingEntity entity, StaticAnimation animation) {
        if (entity == null || animation == null) return;
        if (!isDodgeShaped(animation)) return;
        double seconds = PoiseConfig.getOr(PoiseConfig.DODGE_IFRAME_SECONDS,
                PoiseConfig.DEFAULT_DODGE_IFRAME_SECONDS);
        DODGE_IFRAME_UNTIL.put(entity, entity.level().getGameTime()
                + Math.round(seconds * 20.0));
    }


    /**
     * MediumRollAnimation is rejected before the cache. Any other class counts if it extends
     * DodgeAnimation or its simple name contains "dodge"; each class is checked once.
     */
    private static boolean isDodgeShaped(StaticAnimation animation) {

        if (animation instanceof MediumRollAnimation) return false;
        return DODGE_SHAPE_CACHE.computeIfAbsent(animation.getClass(), cls ->
                DodgeAnimation.class.isAssignableFrom(cls)
                        || cls.getSimpleName().toLowerCase(java.util.Locale.ROOT).contains("dodge"))
                ;
    }

    /**
     * True only when the stored i-frame window has passed and a dodge-shaped animation is still
     * playing. Every missing patch, owner, entry, animator or animation gives false.
     */
    public static boolean isDodgeIFrameExpired(LivingEntityPatch<?> patch) {
        if (patch == null) return false;
        LivingEntity owner = patch.getOriginal();
        if (owner == null) return false;
        Long until = DODGE_IFRAME_UNTIL.get(owner);
        if (until == null) return false;
        if (owner.level().getGameTime() < until) return false;
        yesman.epicfight.api.animation.Animator animator = patch.getAnimator();
        if (animator == null) return false;
        yesman.epicfight.api.animation.AnimationPlayer animPlayer = animator.getPlayerFor(null);
        if (animPlayer == null) return false;
        yesman.epicfight.api.asset.AssetAccessor<? extends StaticAnimation> current =
                animPlayer.getRealAnimation();
        return current != null && isDodgeShaped(current.get());
    }

    /**
     * False whenever the compat is absent, on the logical client, or when no animation is running.
     */
    private static boolean isBeingExecutedByResurrection(LivingEntity entity) {
        if (!ResurrectionCompat.isPresent()) return false;
        var patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.isLogicalClient()) return false;
        var animPlayer = patch.getServerAnimator().animationPlayer;
        if (animPlayer.isEmpty() || animPlayer.isEnd()) return false;
        return ResurrectionCompat.isExecutedAnimation(animPlayer.getAnimation().get());
    }

    /**
     * BackstabController ownership locks even a dying entity. Otherwise the running animation
     * decides: a CombatEvolution guard break or a Resurrection execution always locks, while the
     * two stance-broken animations lock only until their own deadline tick.
     */
    public static boolean isStanceLocked(LivingEntity entity) {
        if (BackstabController.owns(entity)) return true;
        if (entity.isDeadOrDying()) return false;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.isLogicalClient()) return false;
        var animPlayer = patch.getServerAnimator().animationPlayer;
        if (animPlayer.isEmpty() || animPlayer.isEnd()) return false;
        var animation = animPlayer.getRealAnimation().get();
        if (CombatEvolutionCompat.isPresent()
                && CombatEvolutionCompat.isInGuardBreak(patch, animation)) {
            return true;
        }
        if (ResurrectionCompat.isExecutedAnimation(animation)) {
            return true;
        }
        // STANCE_BROKEN still playing after STANCE_BREAK_LOCK_UNTIL no longer locks, so hits land
        // again once the lock has run out.
        if (animation == StanceAnimations.STANCE_BROKEN.get()) {
            Long until = STANCE_BREAK_LOCK_UNTIL.get(entity.getUUID());
            return until != null && entity.level().getGameTime() < until;
        }
        if (animation != StanceAnimations.STANCE_BROKEN_TAKING_HIT.get()) return false;
        Long until = FRONT_STAB_TARGET_LOCK_UNTIL.get(entity.getUUID());
        return until != null && entity.level().getGameTime() < until;
    }

    /**
     * Rewrites the player's conditional modifiers every tick; each updateModifier call is a no-op
     * when the amount is unchanged.
     */
    private void updateConditionalModifiers(Player player) {

        GuardClass held = resolveHeldGuardClass(player);
        updateModifier(player, ModAttributes.GUARD_RECOVERY, GUARD_RECOVERY_ID,
                held.guardRecoveryModifier, AttributeModifier.Operation.ADD_VALUE);
        updateModifier(player, ModAttributes.GUARD_EFFECTIVENESS, GUARD_EFFECTIVENESS_ID,
                held.guardEffectiveness, AttributeModifier.Operation.ADD_VALUE);
        updateModifier(player, ModAttributes.GUARD_BOOST, GUARD_BOOST_ID,
                held.guardBoost, AttributeModifier.Operation.ADD_VALUE);

        // Two-handing only means the offhand is empty. ADD_MULTIPLIED_TOTAL of 1/3 multiplies the
        // final value by 4/3, so 30 poise damage becomes 40; 0.2 gives ×1.2 stance damage.
        // Powerstance multiplies again, so 30 becomes about 53.3 with both.
        boolean twoHanding = player.getOffhandItem().isEmpty();
        updateModifier(player, ModAttributes.POISE_DAMAGE, TWO_HANDING_DMG_ID,
                twoHanding ? 0.3333333333333333 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        updateModifier(player, ModAttributes.STANCE_DAMAGE, TWO_HANDING_STANCE_ID,
                twoHanding ? 0.2 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        boolean powerstance = isPowerstanceStyle(player);
        updateModifier(player, ModAttributes.POISE_DAMAGE, POWERSTANCE_DMG_ID,
                powerstance ? 0.3333333333333333 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        updateModifier(player, ModAttributes.STANCE_DAMAGE, POWERSTANCE_STANCE_ID,
                powerstance ? 0.4 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // Re-applied every tick so the max-stamina floor follows config changes and other
        // modifiers.
        applyMaxStaminaFloor(player);
    }

    private static void applyMaxStaminaFloor(Player player) {
        AttributeInstance maxStamina = player.getAttribute(EpicFightAttributes.MAX_STAMINA);
        if (maxStamina == null) return;
        double floor = PoiseConfig.getOr(PoiseConfig.MIN_MAX_STAMINA, PoiseConfig.DEFAULT_MIN_MAX_STAMINA);
        StaminaFloor.apply(maxStamina, MAX_STAMINA_FLOOR_ID, floor);
    }

    /**
     * Compares the main-hand item's Epic Fight style by its string form; a missing patch,
     * capability or style gives false.
     */
    private static boolean isPowerstanceStyle(Player player) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if (patch == null) return false;
        var mainHand = EpicFightCapabilities.getItemStackCapability(player.getMainHandItem());
        if (mainHand == null) return false;
        yesman.epicfight.world.capabilities.item.Style style = mainHand.getStyle(patch);
        return style != null && "er_animations:powerstance".equals(style.toString());
    }

    /**
     * A new attack animation sets a fresh regen deadline. The effective hold is the later of that
     * and GuardHandler's own hold; while it runs, the await counter is forced to the remaining
     * ticks. When it passes, both holds are cleared and the counter zeroed. Without a hold, the
     * counter is capped to the dodge delay.
     */
    private static void applyStaminaRegenDelay(Player player) {
        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> playerPatch =
                EpicFightCapabilities.getEntityPatch(player, yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class);
        if (playerPatch == null) return;

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if (patch == null) return;
        var animPlayer = patch.getServerAnimator().animationPlayer;
        boolean attacking = !animPlayer.isEmpty() && !animPlayer.isEnd()
                && animPlayer.getAnimation()
                .checkType(yesman.epicfight.api.animation.types.AttackAnimation.class);

        java.util.UUID uuid = player.getUUID();
        long now = player.level().getGameTime();

        if (attacking) {
            int animId = System.identityHashCode(animPlayer.getAnimation());
            Integer last = REGEN_LAST_ANIM.get(uuid);
            if (last == null || last != animId) {
                REGEN_LAST_ANIM.put(uuid, animId);
                REGEN_READY_AT.put(uuid, now + computeAttackRegenDelayTicks(player));
            }
        } else {
            REGEN_LAST_ANIM.remove(uuid);
        }

        Long until = REGEN_READY_AT.get(uuid);
        // -1 stands for no hold, so hold stays negative only when neither this handler nor
        // GuardHandler has a deadline.
        long hold = Math.max(until == null ? -1 : until,
                        GuardHandler.regenHoldUntil(uuid));
        if (hold >= 0) {
            if (now < hold) {
                playerPatch.setStaminaRegenAwaitTicks((int) (hold - now));
            } else {
                REGEN_READY_AT.remove(uuid);
                GuardHandler.clearRegenHold(uuid);
                playerPatch.setStaminaRegenAwaitTicks(0);
            }
            return;
        }

        // Caps regen waits from other sources, such as dodges, at the configured delay; the 0.75 s
        // default gives 15 ticks.
        int dodgeTicks = (int) Math.round(
                PoiseConfig.getOr(PoiseConfig.REGEN_DODGE_DELAY, 0.75) * 20.0);
        if (playerPatch.getStaminaRegenAwaitTicks() > dodgeTicks) {
            playerPatch.setStaminaRegenAwaitTicks(dodgeTicks);
        }
    }

    /**
     * The delay shrinks with attack speed. For example, factor 1.85, speed 1.6 and flat 0 give
     * 1.15625 s, which rounds to 23 ticks. Speed is floored at 0.1, capping the delay at 18.5 s
     * (370 ticks) with that factor.
     */
    private static int computeAttackRegenDelayTicks(Player player) {
        double attackSpeed = player.getAttributeValue(Attributes.ATTACK_SPEED);
        if (attackSpeed < 0.1) attackSpeed = 0.1;
        double swingSec = PoiseConfig.getOr(PoiseConfig.REGEN_ATTACK_SWING_FACTOR, 1.85) / attackSpeed
                + PoiseConfig.getOr(PoiseConfig.REGEN_ATTACK_FLAT_DELAY, 0.0);
        return (int) Math.round(swingSec * 20.0);
    }

    /**
     * Charges a flat stamina cost once per attack animation while the main-hand item's registry
     * namespace is "efn". Stamina is clamped at zero, and any non-attacking tick resets the marker
     * so the next swing is charged.
     */
    private static void applyEFNAttackStamina(Player player) {
        java.util.UUID uuid = player.getUUID();
        net.minecraft.resources.ResourceLocation key =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(player.getMainHandItem().getItem());
        boolean efnWeapon = key != null && "efn".equals(key.getNamespace());

        if (!efnWeapon) {
            EFN_LAST_ANIM.remove(uuid);
            return;
        }

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if (patch == null) return;

        yesman.epicfight.api.animation.AnimationPlayer animPlayer = patch.getServerAnimator().animationPlayer;
        boolean attacking = !animPlayer.isEmpty() && !animPlayer.isEnd()
                && animPlayer.getAnimation().checkType(yesman.epicfight.api.animation.types.AttackAnimation.class);
        if (!attacking) {
            EFN_LAST_ANIM.put(uuid, -1);
            return;
        }

        int animId = System.identityHashCode(animPlayer.getAnimation());
        int last = EFN_LAST_ANIM.getOrDefault(uuid, -1);
        if (animId == last) return;

        EFN_LAST_ANIM.put(uuid, animId);

        yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<?> playerPatch =
                EpicFightCapabilities.getEntityPatch(player, yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class);
        if (playerPatch == null) return;

        float cost = (float) PoiseConfig.getOr(
                PoiseConfig.EFN_ATTACK_COST, EFN_ATTACK_STAMINA_COST);
        playerPatch.setStamina(Math.max(0.0F, playerPatch.getStamina() - cost));
    }

    /**
     * Looks for a target only on the first tick of each new attack animation, and not at all while
     * a CombatEvolutionCompat handoff is active.
     */
    private static void updateFrontStab(Player player) {

        if (CombatEvolutionCompat.handoffActive()) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
        if (patch == null) return;

        yesman.epicfight.api.animation.AnimationPlayer animPlayer = patch.getServerAnimator().animationPlayer;
        boolean attacking = !animPlayer.isEmpty() && !animPlayer.isEnd()
                && animPlayer.getAnimation()
                .checkType(yesman.epicfight.api.animation.types.AttackAnimation.class);

        java.util.UUID uuid = player.getUUID();
        if (!attacking) {
            FRONT_STAB_LAST_ANIM.put(uuid, -1);
            return;
        }

        int animId = System.identityHashCode(animPlayer.getAnimation());
        int last = FRONT_STAB_LAST_ANIM.getOrDefault(uuid, -1);
        if (animId == last) {

            return;
        }

        FRONT_STAB_LAST_ANIM.put(uuid, animId);

        LivingEntity target = findFrontStabTarget(player);
        if (target == null) return;

        triggerFrontStab(player, patch, target);
    }

    /**
     * Places the player in front of the target, facing it. For example, a target at yaw 0 faces
     * +Z: forward is (0,0,1), behind is also (0,0,1) and right is (-1,0,0). The destination is
     * target + (0,0,1) + (0,0,0.4) + (0.2,0,0) = target + (0.2,0,1.4), with yaw 180 toward the
     * target. Y is copied from the target.
     */
    private static void triggerFrontStab(Player player, LivingEntityPatch<?> patch, LivingEntity target) {

        double rad = Math.toRadians(target.getYRot());
        net.minecraft.world.phys.Vec3 forward =
                new net.minecraft.world.phys.Vec3(-Math.sin(rad), 0.0D, Math.cos(rad));
        net.minecraft.world.phys.Vec3 stepPos = target.position().add(forward.scale(FRONT_STAB_TELEPORT_DISTANCE));

        float behindYaw = target.getYRot() + 180.0F;
        double yawRad = Math.toRadians(behindYaw);
        net.minecraft.world.phys.Vec3 behind =
                new net.minecraft.world.phys.Vec3(Math.sin(yawRad), 0.0D, -Math.cos(yawRad));
        net.minecraft.world.phys.Vec3 right =
                new net.minecraft.world.phys.Vec3(Math.cos(yawRad), 0.0D, Math.sin(yawRad));
        net.minecraft.world.phys.Vec3 destination = stepPos.add(behind.scale(FRONT_STAB_BACK_OFFSET))
                .add(right.scale(FRONT_STAB_LEFT_OFFSET));

        if (player instanceof ServerPlayer serverPlayer) {
            // Teleporting through the connection updates the client's position too; moveTo is used
            // only for non-server players.
            serverPlayer.connection.teleport(destination.x, target.getY(), destination.z, behindYaw, 0.0F);
        } else {
            player.moveTo(destination.x, target.getY(), destination.z, behindYaw, 0.0F);
        }

        patch.playAnimationSynchronized(StanceAnimations.FRONT_STAB, 0.15F);

        LivingEntityPatch<?> targetPatch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (targetPatch != null) {
            targetPatch.playAnimationSynchronized(StanceAnimations.STANCE_BROKEN_TAKING_HIT, 0.15F);
        }

        // The target's stance break and anchor are cleared so the taking-hit animation is not
        // replaced by the held STANCE_BROKEN. It stays locked through FRONT_STAB_TARGET_LOCK_UNTIL
        // instead.
        STANCE_BREAK_ANCHOR.remove(target.getUUID());
        StanceCapability.of(target).ifPresent(StanceCapability::endBreak);

        // 44 ticks outlasts the second hit at 37 ticks, so the target stays locked for both hits.
        FRONT_STAB_TARGET_LOCK_UNTIL.put(target.getUUID(), player.level().getGameTime() + 44);
        PENDING_FRONT_STAB_HIT.put(player.getUUID(), new PendingFrontStabHit(
                target.getUUID(), player.level().getGameTime(), false));

        // Optional player invulnerability; for example, 1.0 s means 20 ticks from the trigger. A
        // value of zero or less skips it.
        double invulnSeconds = PoiseConfig.getOr(PoiseConfig.FRONT_STAB_INVULN_SECONDS,
                PoiseConfig.DEFAULT_FRONT_STAB_INVULN_SECONDS);
        if (invulnSeconds > 0) {
            FRONT_STAB_INVULN_UNTIL.put(player.getUUID(), player.level().getGameTime()
                    + Math.round(invulnSeconds * 20.0));
        }
    }

    /**
     * firstHitDone turns resolvePendingFrontStabHit into a two-step sequence without a separate
     * counter.
     */
    private record PendingFrontStabHit(java.util.UUID targetUuid, long triggerTick, boolean firstHitDone) {}

    /**
     * The first hit lands at 16 or more ticks after the trigger and the record is re-stored with
     * firstHitDone set. The second lands at 37 or more ticks, and the record is removed before
     * damage so that hit and the settle run once.
     */
    private static void resolvePendingFrontStabHit(Player player) {
        java.util.UUID uuid = player.getUUID();
        PendingFrontStabHit pending = PENDING_FRONT_STAB_HIT.get(uuid);
        if (pending == null) return;

        long elapsed = player.level().getGameTime() - pending.triggerTick();
        int firstDamageTick = 16;
        int secondDamageTick = 37;

        if (!pending.firstHitDone()) {
            if (elapsed < firstDamageTick) return;
            applyFrontStabHit(player, pending.targetUuid());
            PENDING_FRONT_STAB_HIT.put(uuid,
                    new PendingFrontStabHit(pending.targetUuid(), pending.triggerTick(), true));
            return;
        }
        if (elapsed < secondDamageTick) return;
        PENDING_FRONT_STAB_HIT.remove(uuid);
        applyFrontStabHit(player, pending.targetUuid());
        settleFrontStabTarget(player, pending.targetUuid());
    }

    /**
     * After the second hit, a living target has its stance refilled to the configured fraction and
     * its resistance extended; a target that is gone or dead is left untouched.
     */
    private static void settleFrontStabTarget(Player player, java.util.UUID targetUuid) {

        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        if (!(serverLevel.getEntity(targetUuid) instanceof LivingEntity target)
                || !target.isAlive()) {
            return;
        }
        double resistSeconds = PoiseConfig.getOr(PoiseConfig.FRONT_STAB_RESIST_SECONDS,
                PoiseConfig.DEFAULT_FRONT_STAB_RESIST_SECONDS);
        double refillFraction = PoiseConfig.getOr(PoiseConfig.FRONT_STAB_REFILL_FRACTION,
                PoiseConfig.DEFAULT_FRONT_STAB_REFILL_FRACTION);
        StanceCapability.of(target).ifPresent(st -> {
            st.refillTo(refillFraction);
            st.extendResist(resistSeconds);
        });
    }

    /**
     * Damage is recomputed at each hit from current values. For example, attack damage 7 × 2 ×
     * tier 1.0 × execution 1.0 gives 14. A dead or unloaded target takes nothing.
     */
    private static void applyFrontStabHit(Player player, java.util.UUID targetUuid) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        if (!(serverLevel.getEntity(targetUuid) instanceof LivingEntity target) || !target.isAlive()) return;
        com.telrifen.config.WeaponTier tier =
                com.telrifen.config.WeaponImpactConfig.resolveTier(player.getMainHandItem());
        float damage = (float) (player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                * FRONT_STAB_DAMAGE_MULTIPLIER * tier.frontStabMultiplier
                * com.telrifen.api.ExecutionSignal.damageMultiplier(player));
        target.hurt(player.damageSources().playerAttack(player), damage);
    }

    /**
     * A candidate must have its front-stab window open, be within 4 blocks, lie within 45° of the
     * player's look, and have the player within 45° of its own facing. Among those, the highest
     * look dot wins; with >= a later equal candidate replaces an earlier one.
     */
    private static LivingEntity findFrontStabTarget(Player player) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        AABB box = player.getBoundingBox().inflate(FRONT_STAB_REACH);
        LivingEntity best = null;
        double bestDot = FRONT_STAB_CONE_COS;

        for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity != player && entity.isAlive())) {
            boolean frontStabWindowOpen = StanceCapability.of(candidate)
                    .map(StanceCapability::isFrontStabWindowOpen)
                    .orElse(false);
            if (!frontStabWindowOpen) continue;

            if (player.position().distanceTo(candidate.position()) > FRONT_STAB_REACH) continue;

            double dot = look.dot(candidate.position().subtract(eye).normalize());
            if (dot < FRONT_STAB_CONE_COS) continue;

            double rad = Math.toRadians(candidate.getYRot());
            net.minecraft.world.phys.Vec3 frontFacing = new net.minecraft.world.phys.Vec3(
                    -Math.sin(rad), 0.0D, Math.cos(rad));
            net.minecraft.world.phys.Vec3 playerSide = player.position()
                    .subtract(candidate.position()).normalize();
            if (frontFacing.dot(playerSide) < FRONT_STAB_CONE_COS) continue;

            if (dot >= bestDot) {
                bestDot = dot;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * A shield class in the offhand takes priority; anything else in the offhand is ignored in
     * favor of the main hand.
     */
    static GuardClass resolveHeldGuardClass(Player player) {
        ItemStack offhand = player.getOffhandItem();
        if (!offhand.isEmpty()) {
            GuardClass offClass = WeaponImpactConfig.resolveGuardClass(offhand);
            if (offClass.isShield()) {
                return offClass;
            }
        }
        return WeaponImpactConfig.resolveGuardClass(player.getMainHandItem());
    }

    /**
     * A non-player without a weapon gains STANCE_DAMAGE equal to its IMPACT value; holding a
     * weapon writes 0, which removes the modifier.
     */
    private static void updateUnarmedStance(LivingEntity entity) {
        if (entity.getAttribute(ModAttributes.STANCE_DAMAGE) == null) return;
        boolean armed = WeaponImpactConfig.isWeapon(entity.getMainHandItem().getItem());
        double impact = armed ? 0
                : getAttributeSafe(entity, EpicFightAttributes.IMPACT);
        updateModifier(entity, ModAttributes.STANCE_DAMAGE, UNARMED_STANCE_ID,
                impact, AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Skips the work when the same amount is already present. Otherwise it replaces the old
     * modifier, and zero only removes it. Transient modifiers are not saved with the entity, so
     * they are rebuilt after reload.
     */
    private static void updateModifier(LivingEntity entity, net.minecraft.core.Holder<Attribute> attribute,
                                       ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) return;
        AttributeModifier existing = instance.getModifier(id);
        if (existing != null && existing.amount() == amount) return;
        if (existing != null) instance.removeModifier(id);
        if (amount != 0.0) {
            instance.addTransientModifier(new AttributeModifier(id, amount, operation));
        }
    }

    /**
     * Only players attacking with a weapon whose tier has a window get the swing bonus. Every
     * other path clears the modifier and resets the swing tick to -1. For example, with delay 4
     * and duration 6, elapsed ticks 4 to 9 carry the bonus.
     */
    private void updateSwingPoiseWindow(LivingEntity entity, PoiseCapability cap) {
        if (entity.level().isClientSide) return;
        if (entity instanceof Player player) {

            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, LivingEntityPatch.class);
            if (patch == null) { clearSwingPoiseBonus(player); cap.setAttackAnimTick(-1); return; }

            AnimationPlayer animPlayer = patch.getServerAnimator().animationPlayer;
            boolean attacking = !animPlayer.isEmpty() && !animPlayer.isEnd()
                    && animPlayer.getAnimation().checkType(AttackAnimation.class);
            if (!attacking) { clearSwingPoiseBonus(player); cap.setAttackAnimTick(-1); return; }

            if (!WeaponImpactConfig.isWeapon(player.getMainHandItem().getItem())) {
                clearSwingPoiseBonus(player); cap.setAttackAnimTick(-1); return;
            }

            com.telrifen.config.WeaponTier tier =
                    com.telrifen.config.WeaponImpactConfig.resolveTier(player.getMainHandItem());
            if (!tier.hasWindow()) { clearSwingPoiseBonus(player); cap.setAttackAnimTick(-1); return; }

            // Converts elapsed animation seconds to whole ticks, truncating.
            int elapsed = (int)(animPlayer.getElapsedTime() * 20.0F);
            int previous = cap.getAttackAnimTick();
            // Elapsed time going backwards means a new animation started, so the previous tick is
            // reset and the window-entry test can fire again.
            if (elapsed < previous) previous = -1; // new swing

            boolean twoHanding = player.getOffhandItem().isEmpty();

            int start = tier.windowDelayTicks;
            int end = start + tier.windowDurationTicks;
            boolean inWindow = elapsed >= start && elapsed < end;
            updateModifier(player, ModAttributes.POISE, WEAPON_POISE_BONUS_ID,
                    inWindow ? tier.bonusPoise(twoHanding) : 0.0,
                    AttributeModifier.Operation.ADD_VALUE);

            // Hyper armor is granted once per swing, on the tick elapsed first reaches the window
            // start, and lasts the window's duration.
            if (previous < start && elapsed >= start && tier.grantsHyperArmor(twoHanding)) {
                player.addEffect(new MobEffectInstance(ModEffects.HYPER_ARMOR,
                        tier.windowDurationTicks, 0, false, false, false));
            }
            cap.setAttackAnimTick(elapsed);
            return;
        }

        // Non-player entities never keep a swing poise bonus.
        clearSwingPoiseBonus(entity);
        cap.setAttackAnimTick(-1);
    }

    private void clearSwingPoiseBonus(LivingEntity entity) {
        updateModifier(entity, ModAttributes.POISE, WEAPON_POISE_BONUS_ID, 0.0,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Merges the running animation's bonus with context bonuses, whose poise adds and whose hyper
     * armor also counts, forcing at least 0.25 s of remaining time. Exact-context bonuses add
     * poise only. It returns just the exact-context part, not the merged bonus. Hyper armor is
     * renewed only when absent or down to 1 tick.
     */
    private static com.telrifen.api.AnimationPoiseBonuses.Bonus updateAnimationPoiseBonus(
            LivingEntity entity) {
        if (entity.level().isClientSide || AnimationPoiseBonuses.isEmpty()) {
            return AnimationPoiseBonuses.NONE;
        }
        // A dead or removed entity has the animation bonus cleared so no stale poise survives.
        if (!entity.isAlive() || entity.isRemoved()) {
            updateModifier(entity, ModAttributes.POISE, ANIMATION_POISE_BONUS_ID,
                    0.0, AttributeModifier.Operation.ADD_VALUE);
            return AnimationPoiseBonuses.NONE;
        }
        var bonus = AnimationPoiseBonuses.NONE;
        float remainingHyperArmor = 0.0F;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null) {
            var animPlayer = patch.getServerAnimator().animationPlayer;
            if (!animPlayer.isEmpty() && !animPlayer.isEnd()) {
                var animation = animPlayer.getAnimation().get();
                bonus = AnimationPoiseBonuses.get(animation);
                remainingHyperArmor = animation.getTotalTime() - animPlayer.getElapsedTime();
            }
        }
        var context = AnimationPoiseBonuses.contexts(entity);
        if (context != AnimationPoiseBonuses.NONE) {
            bonus = new AnimationPoiseBonuses.Bonus(
                    bonus.extraPoise() + context.extraPoise(),
                    bonus.hyperArmor() || context.hyperArmor());
            if (context.hyperArmor()) remainingHyperArmor = Math.max(remainingHyperArmor, 0.25F);
        }
        var exact = AnimationPoiseBonuses.exactContexts(entity);
        if (exact != AnimationPoiseBonuses.NONE) {
            bonus = new AnimationPoiseBonuses.Bonus(
                    bonus.extraPoise() + exact.extraPoise(), bonus.hyperArmor());
        }

        updateModifier(entity, ModAttributes.POISE, ANIMATION_POISE_BONUS_ID,
                bonus.extraPoise(), AttributeModifier.Operation.ADD_VALUE);
        if (bonus.hyperArmor() && remainingHyperArmor > 0.0F) {
            MobEffectInstance current = entity.getEffect(ModEffects.HYPER_ARMOR);
            if (current == null || current.getDuration() <= 1) {
                // For example, 0.12 s left gives ceil(2.4) = 3 ticks; 2 s left is cut to the
                // 5-tick slice.
                int duration = Math.min(HYPER_ARMOR_SLICE_TICKS,
                        Math.max(1, (int)Math.ceil(remainingHyperArmor * 20.0F)));
                entity.addEffect(new MobEffectInstance(
                        ModEffects.HYPER_ARMOR, duration, 0, false, false, false));
            }
        }
        return exact;
    }

    /**
     * Called before applying poise damage so the target's animation bonus, hyper armor and max
     * poise reflect its current animation. Returns the exact-context bonus, or NONE on the client
     * or for null.
     */
    public static com.telrifen.api.AnimationPoiseBonuses.Bonus refreshAnimationPoise(
            LivingEntity entity) {
        if (entity == null || entity.level().isClientSide) {
            return AnimationPoiseBonuses.NONE;
        }
        com.telrifen.api.AnimationPoiseBonuses.Bonus exact =
                updateAnimationPoiseBonus(entity);
        PoiseCapability.of(entity).ifPresent(cap -> cap.setMaxPoise(calculateMaxPoise(entity)));
        return exact;
    }

    /**
     * Players and entity types tagged PLAYER_POISE_RULES take poise straight from the attribute.
     */
    public static boolean playerPoiseRules(LivingEntity entity) {
        return entity instanceof Player || entity.getType().is(PLAYER_POISE_RULES);
    }

    /**
     * Other entities rebuild max poise from natural poise plus armor points, keeping only the
     * attribute poise not granted by armor items. For example, attribute 60 with 20 from armor
     * modifiers, natural 50 and armor 10 at 2 per point gives 50 + 20 + 40 = 110.
     */
    private static double calculateMaxPoise(LivingEntity entity) {
        double attributePoise = getAttributeSafe(entity, ModAttributes.POISE);
        if (playerPoiseRules(entity)) {
            return attributePoise;
        }
        double itemPoise = armorItemPoise(entity);
        double explicitAttributePoise = attributePoise - itemPoise;
        double armorPerPoint = PoiseConfig.getOr(PoiseConfig.POISE_PER_ARMOR_POINT,
                PoiseConfig.DEFAULT_POISE_PER_ARMOR_POINT);
        return NaturalPoiseRegistry.get(entity.getType())
                + entity.getArmorValue() * armorPerPoint + explicitAttributePoise;
    }

    /**
     * Sums the amounts of every armor poise modifier present, whatever their operation.
     */
    private static double armorItemPoise(LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(ModAttributes.POISE);
        if (instance == null) return 0.0;
        double total = 0.0;
        for (ResourceLocation id : WeaponImpactHandler.ARMOR_POISE_IDS) {
            AttributeModifier modifier = instance.getModifier(id);
            if (modifier != null) total += modifier.amount();
        }
        return total;
    }

    /**
     * Returns 0.0 when the entity lacks the attribute, so callers treat a missing attribute as no
     * contribution.
     */
    static double getAttributeSafe(LivingEntity entity, net.minecraft.core.Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance != null ? instance.getValue() : 0.0;
    }

    @SubscribeEvent
    public void onPlayerLogin(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent e) {
        // Base stamina values are reset on login, respawn and dimension change.
        applyBaseAttributes(e.getEntity());
    }

    @SubscribeEvent
    public void onPlayerRespawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent e) {
        applyBaseAttributes(e.getEntity());
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(
            net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent e) {
        applyBaseAttributes(e.getEntity());
    }

    /**
     * Sets base values only; modifiers, including the stamina floor, still apply on top.
     */
    private static void applyBaseAttributes(Player player) {
        AttributeInstance staminaRegen = player.getAttribute(EpicFightAttributes.STAMINA_REGEN);
        if (staminaRegen != null) staminaRegen.setBaseValue(1.0);

        AttributeInstance maxStamina = player.getAttribute(EpicFightAttributes.MAX_STAMINA);
        if (maxStamina != null) maxStamina.setBaseValue(15.0);
    }

    @SubscribeEvent
    public void onServerStarted(net.neoforged.neoforge.event.server.ServerStartedEvent e) {
        // Clears Epic Fight's weight penalty gamerule through the overworld once the server
        // starts.
        EpicFightGameRules.WEIGHT_PENALTY.setRuleValue(e.getServer().overworld(), 0);
    }

    /**
     * HIGHEST priority cancels damage to a front-stabbing player before other listeners see it;
     * damage tagged BYPASSES_INVULNERABILITY still goes through.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttackFrontStab(LivingIncomingDamageEvent e) {
        if (e.getEntity().level().isClientSide) {
            return;
        }
        if (!isFrontStabInvulnerable(e.getEntity())) {
            return;
        }
        if (e.getSource().is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        e.setCanceled(true);
    }

    @SubscribeEvent
    public void onIncomingDamage(LivingIncomingDamageEvent event) {
        CombatEvolutionCompat.rescaleExecutionDamage(event);
    }

    /**
     * Arrows from attackers holding a bow or crossbow in either hand deal a flat 50 poise here,
     * before damage applies. It passes 0.0 as the hyper-armor factor and false for allowNonEpic.
     */
    @SubscribeEvent
    public void onLivingHurt(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        DamageSource source = event.getSource();
        if (!(source.getDirectEntity() instanceof AbstractArrow)) return;
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        if (!(attacker.getMainHandItem().getItem() instanceof ProjectileWeaponItem)
                && !(attacker.getOffhandItem().getItem() instanceof ProjectileWeaponItem)) return;

        refreshAnimationPoise(event.getEntity());
        PoiseCapability.of(event.getEntity()).ifPresent(cap ->
                NonEpicAttackPoise.consume(cap, event.getEntity(), attacker, ARROW_POISE_DAMAGE, 0.0,
                        NonEpicAttackPoise.hit(attacker, source), false));
    }

    /**
     * The lock covers the break duration plus a grace period: now + BREAK_DURATION_TICKS + grace ×
     * 20. If CombatEvolutionCompat accepts a guard break during a handoff, it plays instead of
     * STANCE_BROKEN.
     */
    static void finishStanceBreak(LivingEntity entity) {
        if (entity.isDeadOrDying()) return;
        STANCE_BREAK_LOCK_UNTIL.put(entity.getUUID(), entity.level().getGameTime()
                + StanceCapability.BREAK_DURATION_TICKS
                + Math.round(PoiseConfig.getOr(PoiseConfig.STANCE_BREAK_LOCK_GRACE_SECONDS,
                        PoiseConfig.DEFAULT_STANCE_BREAK_LOCK_GRACE_SECONDS) * 20.0));
        if (CombatEvolutionCompat.handoffActive()
                && CombatEvolutionCompat.beginGuardBreak(entity)
                        != CombatEvolutionCompat.Result.UNSUPPORTED) {
            return;
        }
        LivingEntityPatch<?> patch =
                EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch != null) patch.playAnimationInstantly(StanceAnimations.STANCE_BROKEN);
    }

    /**
     * Clears a matching queued damage-event hit first, so a hit reported here is not applied again
     * next tick by resolveUniversalPoise.
     */
    public static void applyExternalHit(LivingEntity target, LivingEntity attacker,
                                        double poiseScale, double stanceScale) {
        if (target == null || attacker == null || target.level().isClientSide) return;
        acknowledgeExternalHit(target, attacker);
        applyExternalHitUntracked(target, attacker, poiseScale, stanceScale,
                NonEpicAttackPoise.hit(attacker, null), true);
    }

    /**
     * Skips targets that are protected, invulnerable, locked or already broken. Poise damage
     * depends on the attacker: a weapon gives its POISE_DAMAGE (halved for non-players, so 40
     * becomes 20), an unarmed humanoid mob gives 30 plus the attribute, and anything else gives 50
     * × IMPACT plus the attribute.
     */
    private static void applyExternalHitUntracked(
            LivingEntity target, LivingEntity attacker, double poiseScale,
            double stanceScale, PoiseDamageRule.Hit hit,
            boolean allowNonEpic) {
        if (target == null || attacker == null || target.level().isClientSide) return;
        if (CombatEvolutionCompat.isStunProtected(target)) return;
        if (isFrontStabInvulnerable(target)) return;
        if (isStanceLocked(target) || StanceCapability.of(target)
                .map(StanceCapability::isBroken).orElse(false)) {
            return;
        }

        double attributePoiseDamage = getAttributeSafe(attacker, ModAttributes.POISE_DAMAGE);
        double impactMultiplier = 1.0;
        AttributeInstance impactAttr = attacker.getAttribute(EpicFightAttributes.IMPACT);
        if (impactAttr != null) impactMultiplier = impactAttr.getValue();

        double poiseDamage;
        boolean weaponEquipped = WeaponImpactConfig.isWeapon(attacker.getMainHandItem().getItem());
        if (weaponEquipped) {
            poiseDamage = attributePoiseDamage * (attacker instanceof Player ? 1.0 : MOB_WEAPON_POISE_SCALE);
        } else if (!(attacker instanceof Player)
                && EpicFightCapabilities.getEntityPatch(attacker, HumanoidMobPatch.class) != null) {

            poiseDamage = UNARMED_HUMANOID_POISE_DAMAGE + attributePoiseDamage;
        } else {
            poiseDamage = ARROW_POISE_DAMAGE * impactMultiplier + attributePoiseDamage;
        }

        com.telrifen.api.AnimationPoiseBonuses.Bonus animationBonus = refreshAnimationPoise(target);
        // A 0.5 factor is passed to NonEpicAttackPoise.consume when the target has the hyper armor
        // effect or animation hyper armor.
        boolean hyperArmored = target.hasEffect(ModEffects.HYPER_ARMOR) || animationBonus.hyperArmor();
        double hyperArmor = hyperArmored ? 0.5 : 0.0;

        // Single-element arrays let the lambdas below report a result.
        boolean[] stanceBroke = { false };
        // Stance damage applies only to non-player humanoids, and only when the attacker has a
        // weapon or positive STANCE_DAMAGE.
        if (weaponEquipped || getAttributeSafe(attacker, ModAttributes.STANCE_DAMAGE) > 0) {
            if (!(target instanceof Player) && isHumanoid(target)) {
                StanceCapability.of(target).ifPresent(stance -> {
                    double damage = getAttributeSafe(attacker, ModAttributes.STANCE_DAMAGE) * stanceScale;
                    damage *= stance.getIncomingStanceDamageMultiplier();
                    stanceBroke[0] = stance.consumeStance(damage);
                });
            }
        }

        boolean[] poiseBroke = { false };
        PoiseCapability.of(target).ifPresent(poise ->
                poiseBroke[0] = NonEpicAttackPoise.consume(poise, target, attacker,
                        poiseDamage * poiseScale, hyperArmor, hit, allowNonEpic));

        // A stance break wins over a poise break: the target enters stance break and receives no
        // short stun.
        if (stanceBroke[0]) {
            finishStanceBreak(target);
            return;
        }
        if (poiseBroke[0]) {
            LivingEntityPatch<?> patch =
                    EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
            if (patch != null) patch.applyStun(StunType.SHORT, 0.1F);
        }
    }

    /**
     * A fixed 200 poise, halved by the hyper armor factor when the target has hyper armor.
     */
    public static boolean applyStatusPoise(LivingEntity target, LivingEntity attacker) {
        // Returns false without touching poise when the target is dead, on the client, front-stab
        // invulnerable, stance-locked, stun-protected or already broken.
        if (!target.isAlive() || target.level().isClientSide || isFrontStabInvulnerable(target)
                || isStanceLocked(target) || CombatEvolutionCompat.isStunProtected(target)
                || (StanceCapability.of(target)
                        .map(StanceCapability::isBroken).orElse(false)))
            return false;
        boolean hyperArmored = target.hasEffect(ModEffects.HYPER_ARMOR)
                || refreshAnimationPoise(target).hyperArmor();
        return PoiseCapability.of(target).map(poise -> NonEpicAttackPoise.consume(
                poise, target, attacker, 200.0,
                hyperArmored ? 0.5 : 0.0,
                NonEpicAttackPoise.hit(attacker, null), true)).orElse(false);
    }

    /**
     * Uses the caller's poise and stance amounts as given, without attacker attributes. The queued
     * hit is acknowledged even when both amounts are zero, so it is dropped either way.
     */
    public static void applyExternalHitFixed(LivingEntity target, LivingEntity attacker,
                                             double poiseDamage, double stanceDamage,
                                             boolean longStun,
                                             @Nullable Vec3 origin) {
        if (target == null || attacker == null || target.level().isClientSide) return;
        acknowledgeExternalHit(target, attacker);
        if (poiseDamage <= 0 && stanceDamage <= 0) return;
        if (CombatEvolutionCompat.isStunProtected(target)) return;
        if (isFrontStabInvulnerable(target)) return;
        if (isStanceLocked(target) || StanceCapability.of(target)
                .map(StanceCapability::isBroken).orElse(false)) {
            return;
        }

        com.telrifen.api.AnimationPoiseBonuses.Bonus animationBonus = refreshAnimationPoise(target);
        boolean hyperArmored = target.hasEffect(ModEffects.HYPER_ARMOR) || animationBonus.hyperArmor();
        double hyperArmor = hyperArmored ? 0.5 : 0.0;

        boolean[] stanceBroke = { false };
        if (stanceDamage > 0 && !(target instanceof Player) && isHumanoid(target)) {
            StanceCapability.of(target).ifPresent(stance ->
                    stanceBroke[0] = stance.consumeStance(stanceDamage
                            * stance.getIncomingStanceDamageMultiplier()));
        }

        // Poise is only consumed for a positive amount; otherwise it counts as not broken.
        boolean poiseBroke = poiseDamage > 0 && PoiseCapability.of(target)
                .map(poise -> NonEpicAttackPoise.consume(poise, target, attacker,
                        poiseDamage, hyperArmor, NonEpicAttackPoise.hit(attacker, null), true))
                .orElse(false);

        if (stanceBroke[0]) {
            finishStanceBreak(target);
            return;
        }
        if (poiseBroke) {
            LivingEntityPatch<?> patch =
                    EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
            if (patch != null) {
                // A long stun first stashes the hit origin, falling back to the attacker's
                // position, so DirectionalStagger can orient the reaction.
                if (longStun) {
                    DirectionalStagger.stashSource(target,
                            origin != null ? origin : attacker.position());
                    patch.applyStun(StunType.LONG, 0.1F);
                } else {
                    patch.applyStun(StunType.SHORT, 0.1F);
                }
            }
        }
    }

    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.LOWEST)
    public void onExecutionDamageFinal(
            net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        // LOWEST priority caps execution damage after every other listener has changed it.
        CombatEvolutionCompat.capExecutionDamage(event);
    }

    @SubscribeEvent
    public void onLivingDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post e) {
        LivingEntity victim = e.getEntity();
        if (victim.level().isClientSide) return;
        // Holds the victim's facing for every impacting hit, even ones that left no queued
        // knockback.
        if (PassiveDamage.ignoresImpact(e.getSource())) return;

        DirectionalStagger.holdFacing(victim);

        PendingImpact pending = PENDING_KB_IMPACT.get(victim.getUUID());
        // Acts only when onEntityStun stored a poise-break impact this tick; anything else leaves
        // the victim as is.
        if (pending == null || pending.tick() != victim.level().getGameTime()) return;

        if (!(e.getSource().getEntity() instanceof LivingEntity attacker)) {
            PENDING_KB_IMPACT.remove(victim.getUUID());
            return;
        }
        HurtableEntityPatch<?> hurtable = EpicFightCapabilities.getEntityPatch(victim, HurtableEntityPatch.class);
        if (hurtable == null) {
            PENDING_KB_IMPACT.remove(victim.getUUID());
            return;
        }
        // For unpatched attackers a short stun is only ensured through ReactionSafety. When that
        // returns true the victim is knocked back; otherwise the queued impact is dropped.
        if (NonEpicAttackPoise.unpatched(attacker)) {
            boolean reaction = hurtable instanceof LivingEntityPatch<?> patch
                    && ReactionRuntime.current(patch) != null;
            if (ReactionSafety.ensureReaction(reaction,
                    () -> hurtable.applyStun(StunType.SHORT, 0.1F))) {
                hurtable.knockBackEntity(attacker.position(), 1.0F);
            } else {
                PENDING_KB_IMPACT.remove(victim.getUUID());
            }
            return;
        }
        // Patched attackers always give a short stun and knockback. The entry is not removed here,
        // so consumePendingKbImpact can still read it this tick.
        hurtable.applyStun(StunType.SHORT, 0.1F);
        hurtable.knockBackEntity(attacker.position(), 1.0F);
    }

    @SubscribeEvent
    public void onLivingDamageUniversalPoise(
            net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post e) {
        // Queues, rather than applies, poise for any positive non-passive damage from another
        // living attacker when universal poise is on. Bow arrows are excluded because onLivingHurt
        // already handled them.
        if (PassiveDamage.ignoresImpact(e.getSource())) return;
        if (e.getNewDamage() <= 0.0f) {
            return;
        }
        if (!PoiseConfig.getOr(PoiseConfig.UNIVERSAL_POISE, PoiseConfig.DEFAULT_UNIVERSAL_POISE)) return;
        LivingEntity victim = e.getEntity();
        if (victim.level().isClientSide) return;
        if (!(e.getSource().getEntity() instanceof LivingEntity attacker)) return;
        if (attacker == victim) return;
        if (e.getSource().getDirectEntity() instanceof net.minecraft.world.entity.projectile.AbstractArrow
                && (attacker.getMainHandItem().getItem() instanceof ProjectileWeaponItem
                || attacker.getOffhandItem().getItem() instanceof ProjectileWeaponItem)) {
            return;
        }
        PoiseDamageRule.Hit hit = NonEpicAttackPoise.hit(attacker, e.getSource());
        if (!NonEpicAttackPoise.mayQueue(victim, attacker, hit)) return;
        // The reaction is set only when the attacker hit directly; the origin is the projectile's
        // or other direct entity's position, otherwise the attacker's.
        PENDING_UNIVERSAL_HIT.computeIfAbsent(victim.getUUID(), uuid -> new java.util.ArrayList<>())
                .add(new PendingUniversalHit(
                        attacker.getUUID(), victim.level().getGameTime(),
                        e.getSource().getDirectEntity() == attacker
                                ? WeaponStaggerDefaults.forItem(attacker.getMainHandItem()) : null,
                        e.getSource().getDirectEntity() == null ? attacker.position()
                                : e.getSource().getDirectEntity().position(),
                        hit));
    }

    // Queued hits are applied a tick later, skipping those the Epic Fight stun hook already handled.
    private static void resolveUniversalPoise(LivingEntity victim) {
        // Takes every hit stamped before this tick out of the queue before the multiplier check,
        // so with a multiplier of zero or less the hits are discarded rather than kept.
        java.util.List<PendingUniversalHit> hits = PENDING_UNIVERSAL_HIT.get(victim.getUUID());
        if (hits == null) return;
        long now = victim.level().getGameTime();
        java.util.List<PendingUniversalHit> due = new java.util.ArrayList<>();
        hits.removeIf(h -> {
            if (h.tick() >= now) return false;
            due.add(h);
            return true;
        });
        if (hits.isEmpty()) PENDING_UNIVERSAL_HIT.remove(victim.getUUID());

        Long handledTick = STUN_HANDLED_TICK.get(victim.getUUID());
        if (!(victim.level() instanceof ServerLevel serverLevel)) return;
        double multiplier = PoiseConfig.getOr(PoiseConfig.UNIVERSAL_POISE_MULTIPLIER,
                PoiseConfig.DEFAULT_UNIVERSAL_POISE_MULTIPLIER);
        if (multiplier <= 0.0) return;
        for (PendingUniversalHit hit : due) {
            if (!(serverLevel.getEntity(hit.attackerUuid()) instanceof LivingEntity attacker)) continue;
            // A hit is applied unless the stun hook already handled this victim in the same tick;
            // unpatched attackers are applied regardless. Attackers no longer in the level are
            // skipped.
            if (handledTick == null || handledTick != hit.tick()
                    || NonEpicAttackPoise.unpatched(attacker)) {
                StaggerReactions.stage(victim, hit.reaction(), hit.origin());
                applyExternalHitUntracked(victim, attacker, multiplier, multiplier,
                        hit.attack(), false);
            }
        }
    }

    @SubscribeEvent
    public void onEntityLeaveLevel(net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent e) {
        // Source bookkeeping is forgotten for any leaving entity; the rest applies to living
        // entities only.
        if (!e.getLevel().isClientSide) NonEpicAttackPoise.forgetSource(e.getEntity());
        if (!(e.getEntity() instanceof LivingEntity entity)) return;
        DODGE_IFRAME_UNTIL.remove(entity);
        if (!e.getLevel().isClientSide) NonEpicAttackPoise.forget(entity);
        if (e.getLevel().isClientSide) return;
        // Server-side per-entity state is cleared so a returning or reused UUID starts fresh.
        BackstabController.remove(entity);
        java.util.UUID uuid = entity.getUUID();
        DirectionalStagger.forget(uuid);
        GuardHandler.forget(uuid);
        STUN_HANDLED_TICK.remove(uuid);
        PENDING_UNIVERSAL_HIT.remove(uuid);
        REGEN_READY_AT.remove(uuid);
        REGEN_LAST_ANIM.remove(uuid);
        EFN_LAST_ANIM.remove(uuid);
        NO_BREAK_KB_SUPPRESS.remove(uuid);
        PENDING_KB_IMPACT.remove(uuid);
        FRONT_STAB_LAST_ANIM.remove(uuid);
        PENDING_FRONT_STAB_HIT.remove(uuid);
        FRONT_STAB_INVULN_UNTIL.remove(uuid);
        FRONT_STAB_TARGET_LOCK_UNTIL.remove(uuid);
        STANCE_BREAK_LOCK_UNTIL.remove(uuid);
        STANCE_BREAK_ANCHOR.remove(uuid);
        StanceSync.forget(uuid);
    }

    @SubscribeEvent
    public void onStartTracking(net.neoforged.neoforge.event.entity.player.PlayerEvent.StartTracking e) {
        // Sends current stance to a player who starts tracking the entity, so the display is
        // correct without waiting for a change.
        if (!StanceSync.enabled()) return;
        if (!(e.getTarget() instanceof LivingEntity tracked)) return;
        if (!(e.getEntity() instanceof ServerPlayer watcher)) return;
        StanceCapability.of(tracked).ifPresent(st -> StanceSync.sendTo(watcher, tracked, st));
    }

    @SubscribeEvent
    public void onLivingKnockBack(net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent e) {
        LivingEntity entity = e.getEntity();
        if (entity.level().isClientSide) return;
        // Knockback is cancelled for front-stab invulnerable or stance-locked entities. Otherwise
        // it is cancelled only if a non-breaking hit stamped this exact tick.
        if (isFrontStabInvulnerable(entity)) {
            e.setCanceled(true);
            return;
        }
        if (isStanceLocked(entity)) {
            e.setCanceled(true);
            return;
        }
        // The stamp is removed on the first check, so it suppresses one knockback at most.
        Long tick = NO_BREAK_KB_SUPPRESS.remove(entity.getUUID());
        if (tick != null && tick == entity.level().getGameTime()) {
            e.setCanceled(true);
        }
    }

    /**
     * Core Epic Fight path. It computes poise and stance damage for the hit, decides whether Epic
     * Fight's stun goes ahead, and queues knockback on a poise break. It stages a stagger reaction
     * before any of the gates.
     */
    public void onEntityStun(StunnedEvent event) {
        EpicFightDamageSource ds = event.getDamageSource();
        if (ds == null) return;
        // Passive damage never stuns.
        if (PassiveDamage.ignoresImpact(ds)) {
            event.cancel();
            return;
        }
        LivingEntity target = event.getEntityPatch().getOriginal();
        if (!(ds.getEntity() instanceof LivingEntity attacker)) {
            // Without a living attacker, players ignore any real stun and other entities keep
            // theirs.
            if (target instanceof Player && event.getStunType() != StunType.NONE) event.cancel();
            return;
        }

        // Stamped before any gate so resolveUniversalPoise skips this tick's queued hit even when
        // the stun is later cancelled.
        STUN_HANDLED_TICK.put(target.getUUID(), target.level().getGameTime());
        acknowledgeExternalHit(target, attacker);

        net.minecraft.world.phys.Vec3 hitOrigin = ds.getInitialPosition() != null
                ? ds.getInitialPosition() : attacker.position();
        DirectionalStagger.stashSource(target, hitOrigin);
        StaggerReactions.stage(target,
                StaggerReactions.classifyHit(attacker, ds.getAnimation(), event.getStunType()),
                hitOrigin);

        // Stun-protected targets keep the stun as Epic Fight decided, with no poise or stance
        // change.
        if (CombatEvolutionCompat.isStunProtected(target)) return;
        if (isFrontStabInvulnerable(target)) {
            if (event.getStunType() != StunType.NONE) event.cancel();
            return;
        }

        double impactMultiplier = 1.0;
        AttributeInstance impactAttr = attacker.getAttribute(EpicFightAttributes.IMPACT);
        if (impactAttr != null) impactMultiplier = impactAttr.getValue();

        // Same attacker-based base as applyExternalHitUntracked: weapon POISE_DAMAGE (halved for
        // non-players), unarmed humanoid 30 plus the attribute, otherwise 50 × IMPACT plus the
        // attribute.
        double attributePoiseDamage = getAttributeSafe(attacker, ModAttributes.POISE_DAMAGE);
        double poiseDamage;
        if (WeaponImpactConfig.isWeapon(attacker.getMainHandItem().getItem())) {
            poiseDamage = attributePoiseDamage * (attacker instanceof Player ? 1.0 : MOB_WEAPON_POISE_SCALE);
        } else if (!(attacker instanceof Player)
                && EpicFightCapabilities.getEntityPatch(attacker, HumanoidMobPatch.class) != null) {
            poiseDamage = UNARMED_HUMANOID_POISE_DAMAGE + attributePoiseDamage;
        } else {
            poiseDamage = ARROW_POISE_DAMAGE * impactMultiplier + attributePoiseDamage;
        }

        // The attacker's current animation can scale poise damage through PoiseAttackMultipliers;
        // with no animation it stays 1.0.
        double attackScale = 1.0;
        LivingEntityPatch<?> attackerPatch =
                EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        if (attackerPatch != null) {
            var animPlayer = attackerPatch.getServerAnimator().animationPlayer;
            if (!animPlayer.isEmpty()) {
                attackScale = PoiseAttackMultipliers.getFor(
                        attacker, animPlayer.getAnimation().get());
            }
        }

        com.telrifen.api.AnimationPoiseBonuses.Bonus animationBonus = refreshAnimationPoise(target);
        double hyperArmor = target.hasEffect(ModEffects.HYPER_ARMOR) || animationBonus.hyperArmor()
                ? 0.5 : 0.0;

        // Locked or broken targets take neither stance nor poise damage here, and the stun is
        // cancelled below.
        boolean targetInStanceLock = isStanceLocked(target)
                || StanceCapability.of(target).map(StanceCapability::isBroken).orElse(false);
        Double flatStance = targetInStanceLock ? null
                : resolveFlatStance(attackerPatch);
        MeleeImpact attackerPoise = MeleeHitPoise.resolve(attacker,
                ds.getAnimation() == null ? null : ds.getAnimation().get());
        boolean[] stanceBroke = { false };
        // Stance damage needs a non-player humanoid target, non-execution damage, and some source:
        // a melee profile, a flat stance value or positive STANCE_DAMAGE.
        if (!targetInStanceLock && !(target instanceof Player) && isHumanoid(target)
                && !CombatEvolutionCompat.isExecutionDamage(ds)) {
            if (attackerPoise != null || flatStance != null || getAttributeSafe(attacker,
                    ModAttributes.STANCE_DAMAGE) > 0.0) {
                StanceCapability.of(target).ifPresent(st -> {
                    double damage;
                    // A flat stance value from the animation replaces the
                    // attribute-times-multiplier amount entirely.
                    if (flatStance != null) {
                        damage = flatStance;
                    } else {
                        double stanceScale = 1.0;
                        if (attackerPatch != null) {
                            var stancePlayer = attackerPatch.getServerAnimator().animationPlayer;
                            if (!stancePlayer.isEmpty()) {
                                stanceScale = StanceAttackMultipliers.getFor(
                                        attacker, stancePlayer.getAnimation().get());
                            }
                        }
                        damage = getAttributeSafe(attacker, ModAttributes.STANCE_DAMAGE) * stanceScale;
                    }
                    // A resolved melee profile transforms the chosen stance amount before the
                    // target's incoming multiplier is applied.
                    if (attackerPoise != null) {
                        damage = attackerPoise.stance(damage);
                    }
                    damage *= st.getIncomingStanceDamageMultiplier();
                    stanceBroke[0] = st.consumeStance(damage);
                });
            }
        }

        final boolean stanceBrokeNow = stanceBroke[0];
        // For example, 40 base poise with an attack scale of 1.5 gives 60 before any melee-profile
        // transform.
        final double poiseDmgFinal = attackerPoise == null ? poiseDamage * attackScale
                : attackerPoise.poise(poiseDamage * attackScale);
        // When stance broke during a CombatEvolution handoff, the stun is cancelled and knockback
        // suppressed, and the break is handed over below.
        final boolean cancelOnly = stanceBrokeNow && CombatEvolutionCompat.handoffActive();
        PoiseCapability.of(target).ifPresent(poise -> {
            boolean[] poiseBroke = { false };
            if (!targetInStanceLock) {
                poiseBroke[0] = NonEpicAttackPoise.consume(poise, target, attacker,
                        poiseDmgFinal, hyperArmor, NonEpicAttackPoise.hit(attacker, ds), false);
            }

            if (cancelOnly) {
                if (event.getStunType() != StunType.NONE) event.cancel();
                NO_BREAK_KB_SUPPRESS.put(target.getUUID(), target.level().getGameTime());
                return;
            }

            if (poiseBroke[0]) {
                // For regular mobs, a configured bypass stun type is left to Epic Fight with no
                // queued knockback.
                if (!playerPoiseRules(target) && bypassesPoiseGate(event.getStunType())) return;
                double poiseKbBoost = 0.0;
                var weaponCap = EpicFightCapabilities.getItemStackCapability(
                        attacker.getMainHandItem());
                if (weaponCap != null) {
                    LivingEntityPatch<?> attackerPatchCap =
                            EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
                    var styleCond = attackerPatchCap != null
                            ? weaponCap.getStyle(attackerPatchCap) : CapabilityItem.Styles.COMMON;
                    var modifiers = weaponCap.getDamageAttributesInCondition(styleCond);
                    AttributeModifier poiseKbMod = modifiers.get(EpicFightAttributes.IMPACT);
                    if (poiseKbMod != null) poiseKbBoost = poiseKbMod.amount();
                }
                // Knockback impact is the larger of 0.5 plus the weapon's IMPACT modifier and the
                // configured minimum. For example, a modifier of 3.0 gives 3.5, beating the 2.5
                // default.
                double effectiveKb = Math.max(0.5 + poiseKbBoost,
                        PoiseConfig.getOr(PoiseConfig.KNOCKBACK_MIN_IMPACT, 2.5));
                PENDING_KB_IMPACT.put(target.getUUID(),
                        new PendingImpact(target.level().getGameTime(), (float) effectiveKb));
            } else if (!stanceBrokeNow) {
                // A hit that breaks neither poise nor stance cancels the stun and suppresses
                // knockback, except on regular mobs not locked when the stun type is a bypass
                // type.
                if (playerPoiseRules(target) || targetInStanceLock || !bypassesPoiseGate(event.getStunType())) {
                    if (event.getStunType() != StunType.NONE) event.cancel();
                    NO_BREAK_KB_SUPPRESS.put(target.getUUID(), target.level().getGameTime());
                }
            }
        });

        // Runs after poise handling so the break animation starts after any stun decision made
        // above.
        if (stanceBrokeNow) finishStanceBreak(target);
    }
}
