/*
 * Runs the guard economy for players guarding with Epic Fight or a vanilla shield: it prices guard
 * stamina from the attacker's current attack, decides timed and follow-up parries, queues chip
 * damage, breaks guards, and punishes attackers. For an Epic Fight guard hit, beginGuard must run
 * first. decideParry and staminaCost then read that thread-local context, and onBlock finishes the
 * hit and clears it. Vanilla shield blocks are handled entirely in onShieldBlock. Per-player state
 * lives in UUID-keyed maps for lockout end, queued chip, last parry tick and regen hold; tick
 * drains or expires these and forget clears them.
 */
package com.telrifen.event;

import com.telrifen.animation.PoiseAnimations;
import com.telrifen.capability.PoiseCapability;
import com.telrifen.capability.StanceCapability;
import com.telrifen.config.GuardClass;
import com.telrifen.config.PoiseConfig;
import com.telrifen.registry.ModAttributes;
import com.telrifen.registry.ModParticles;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.IdentifierProvider;
import yesman.epicfight.api.event.types.entity.TakeDamageEvent;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.damagesource.StunType;

/**
 * Guard economy for every guard class: stamina cost scaling, the guard
 * chip-damage tax, guard break, the guard punish (poise, stance, stamina),
 * the timed parry window and the attack lockout after a guarded hit.
 *
 * <p>Per guard event state lives in the thread-local {@link #CURRENT}, set in
 * {@link #beginGuard} and consumed in {@link #onBlock}, so
 * {@link #decideParry} and {@link #staminaCost} see the same event.
 */
public final class GuardHandler {

    /** Entity types exempt from the non-player guard punish bonus. */
    public static final net.minecraft.tags.TagKey<net.minecraft.world.entity.EntityType<?>>
            PUNISH_EXEMPT = net.minecraft.tags.TagKey.create(
            net.minecraft.core.registries.Registries.ENTITY_TYPE,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("epicfight_poise", "guard_punish_exempt"));

    /**
     * Casts without a check, so this is only valid for events whose defender patch is a server
     * player patch; any other patch type throws ClassCastException.
     */
    private static ServerPlayerPatch defender(TakeDamageEvent.Income e) {
        return (ServerPlayerPatch) e.getEntityPatch();
    }

    /**
     * Fixed identifier under which tick registers the combo-attack lockout listener on each patch.
     */
    private static final IdentifierProvider LOCKOUT_LISTENER = IdentifierProvider.constant(
            ResourceLocation.fromNamespaceAndPath("epicfight_poise", "guard_lockout"));
    /**
     * Game time at which each player's post-guard attack lockout ends; lockout writes it,
     * isLockedOut reads it, and tick removes it once passed.
     */
    private static final java.util.Map<java.util.UUID, Long> LOCKOUT_UNTIL = new java.util.HashMap<>();
    /** Guard chip damage queued for the next server tick. */
    private static final java.util.Map<java.util.UUID, Double> PENDING_CHIP = new java.util.HashMap<>();
    /**
     * Patches that already carry the lockout listener, so tick registers it once per patch; weak
     * keys let a discarded patch drop out without forget.
     */
    private static final java.util.Set<PlayerPatch<?>> LISTENING =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** Per guard event scratch, set in {@link #beginGuard} and consumed in {@link #onBlock}. */
    private static final ThreadLocal<Ctx> CURRENT = new ThreadLocal<>();

    /**
     * Scratch for one guard event: staminaCost fills the stamina figures and the guard-break flag,
     * and decideParry sets followUp. onBlock trusts these only when its event is this same object.
     */
    private static final class Ctx {
        final TakeDamageEvent.Income event;
        boolean guardBroken;
        boolean followUp;
        double cost, charged, base, boost, staminaBefore;
        Ctx(TakeDamageEvent.Income event) {
            this.event = event;
        }
    }

    /**
     * Parry window: a guard started between {@code PARRY_STARTUP_TICKS} and
     * {@code PARRY_STARTUP_TICKS + PARRY_WINDOW_TICKS} ticks before the hit
     * parries; a hit within {@code PARRY_FOLLOWUP_TICKS} of the last parry
     * parries as a follow-up.
     */
    public static final int PARRY_STARTUP_TICKS = 1;
    /**
     * With startup 1 and window 4, a guard started at tick 100 parries hits landing at ticks 101
     * to 104 (elapsed 1 to 4), but not at 100 or 105.
     */
    public static final int PARRY_WINDOW_TICKS = 4;
    /**
     * Counted inclusively from the last recorded parry: after a parry at tick 200, any hit up to
     * tick 206 parries again even outside the window.
     */
    public static final int PARRY_FOLLOWUP_TICKS = 6;

    /**
     * Player tick count of each player's last successful parry, written by onBlock and read for
     * follow-up parries.
     */
    private static final java.util.Map<java.util.UUID, Integer> LAST_PARRY_TICK = new java.util.HashMap<>();

    /** Game time until which stamina regen is held after a guarded hit. */
    private static final java.util.Map<java.util.UUID, Long> REGEN_HOLD_UNTIL = new java.util.HashMap<>();

    private static final int PARRY_SPARK_COUNT = 40;

    /**
     * Decides whether the current guard hit is a parry. Returns the current
     * tick for a parry and a tick far in the past otherwise; a parry the
     * defender can't pay the stamina for is refused.
     */
    public static Integer decideParry(int guardStartTick) {
        Ctx ctx = CURRENT.get();
        // Without a context from beginGuard, the start tick is returned unchanged.
        if (ctx == null) return guardStartTick;
        ServerPlayer player = defender(ctx.event).getOriginal();
        int now = player.tickCount;
        int elapsed = now - guardStartTick;
        // A start tick of 0 or less never passes the window check.
        boolean inWindow = guardStartTick > 0 && elapsed >= PARRY_STARTUP_TICKS
                && elapsed < PARRY_STARTUP_TICKS + PARRY_WINDOW_TICKS;
        Integer lastParry = LAST_PARRY_TICK.get(player.getUUID());
        // Follow-up only applies outside the window, so a hit that qualifies both ways counts as a
        // plain parry and gets the first guard-hit motion.
        boolean followUp = !inWindow && lastParry != null && now - lastParry <= PARRY_FOLLOWUP_TICKS;
        boolean parry = inWindow || followUp;
        // The affordability check already applies the parry boost. For example, base 6 with boost
        // 0.5 costs 3, so the parry is refused only when stamina is below 3.
        if (parry && staminaGuardDamage(offender(ctx.event.getDamageSource())) * (1.0 - guardBoost(player, true))
                > defender(ctx.event).getStamina()) {
            parry = false;
            followUp = false;
        }
        ctx.followUp = followUp;
        // The non-parry value lies 10000 ticks back, far outside both the window and the follow-up
        // range.
        return parry ? now : now - 10000;
    }

    /** Parry motion: none for shields, the second longsword guard hit for follow-up parries. */
    public static AnimationManager.AnimationAccessor<? extends StaticAnimation> parryMotion(PlayerPatch<?> patch) {
        // Shield guard classes get no parry motion, which is signalled by null.
        if (patch.getOriginal() instanceof ServerPlayer player
                && PoiseEventHandler.resolveHeldGuardClass(player).isShield()) {
            return null;
        }
        Ctx ctx = CURRENT.get();
        return ctx != null && ctx.followUp ? Animations.LONGSWORD_GUARD_ACTIVE_HIT2
                : Animations.LONGSWORD_GUARD_ACTIVE_HIT1;
    }

    /** Spark burst between the defender's eyes and the attacker. */
    private static void parrySparks(net.minecraft.server.level.ServerPlayer player,
                                    net.minecraft.world.entity.LivingEntity attacker) {
        // Particles can only be sent from a server level.
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.phys.Vec3 center = player.getEyePosition();
        // Without an attacker, the burst is placed along the player's look direction.
        net.minecraft.world.phys.Vec3 outward = attacker == null ? player.getLookAngle()
                : attacker.getEyePosition().subtract(center).normalize();
        // The burst sits 0.9 blocks from the eyes toward the attacker, then is lowered by 0.25.
        net.minecraft.world.phys.Vec3 pos = center.add(outward.scale(0.9)).subtract(0, 0.25, 0);
        level.sendParticles(ModParticles.PARRY_SPARK.get(),
                pos.x, pos.y, pos.z, PARRY_SPARK_COUNT, 0.06, 0.06, 0.06, 0.28);
    }

    private static final org.apache.logging.log4j.Logger LOGGER =
            org.apache.logging.log4j.LogManager.getLogger("epicfight_poise/guard");
    /**
     * Falls back to false through getOr.
     */
    private static boolean debug() {
        return PoiseConfig.getOr(PoiseConfig.GUARD_DEBUG_LOG, false);
    }

    /**
     * Replaces any context left on this thread; it must precede decideParry and staminaCost for
     * the same hit.
     */
    public static void beginGuard(TakeDamageEvent.Income event) {
        CURRENT.set(new Ctx(event));
    }

    /** Stamina cost = base * (1 - boost); a cost above the remaining stamina flags a guard break for {@link #onBlock}. */
    public static float staminaCost(float scaledDamage) {
        Ctx ctx = CURRENT.get();
        // Outside a guard event, the scaled damage passes through as the cost.
        if (ctx == null) return scaledDamage;
        ServerPlayerPatch patch = defender(ctx.event);
        // When the event is already marked parried, the boost includes the parry bonus.
        boolean parried = ctx.event.isParried();
        double boost = guardBoost(patch.getOriginal(), parried);
        double base = staminaGuardDamage(offender(ctx.event.getDamageSource()));
        // Example: base 6 with boost 0.4 gives a cost of 3.6; with 3 stamina left, guardBroken
        // becomes true.
        double cost = base * (1.0 - boost);
        float before = patch.getStamina();
        ctx.guardBroken = cost > before;
        // charged is 0 on a guard break and is used only in the debug log; the returned cost is
        // the full amount either way.
        float charged = ctx.guardBroken ? 0.0F : (float) cost;
        ctx.cost = cost;
        ctx.charged = charged;
        ctx.base = base;
        ctx.boost = boost;
        ctx.staminaBefore = before;
        return (float) cost;
    }

    /** Post-block tail: chip-damage tax, guard-break, punish. */
    public static void onBlock(PlayerPatch<?> playerpatch, TakeDamageEvent.Income event) {
        Ctx ctx = CURRENT.get();
        // Removed before any early return, so a context never outlives this event on this thread.
        CURRENT.remove();
        if (!(playerpatch.getOriginal() instanceof ServerPlayer player)) return;
        boolean parried = event.isParried();
        // The context counts only if it was built for this exact event object; otherwise no guard
        // break is assumed and the debug fields print as ?.
        boolean mine = ctx != null && ctx.event == event;
        boolean guardBroken = mine && ctx.guardBroken;
        // Parried arrows (not tridents) are fully blocked, discarded and skip the punish.
        net.minecraft.world.entity.Entity direct = event.getDamageSource().getDirectEntity();
        boolean parriedArrow = parried && !guardBroken
                && direct instanceof net.minecraft.world.entity.projectile.AbstractArrow
                && !(direct instanceof net.minecraft.world.entity.projectile.ThrownTrident);
        GuardClass gc = PoiseEventHandler.resolveHeldGuardClass(player);
        LivingEntity attacker = offender(event.getDamageSource());
        // Parried arrows use effectiveness 1, so they queue no chip.
        double eff = parriedArrow ? 1.0 : guardEffectiveness(player, parried);
        // Explosion, magic and fire sources queue no chip. Otherwise, for example, 10 damage at
        // effectiveness 0.75 queues 2.5 chip.
        double chip = isImpactGuardSpecialSource(event.getDamageSource()) ? 0.0 : event.getDamage() * (1.0 - eff);
        // Chip is summed per player and applied later by tick, not inside this damage event.
        if (chip > 0) PENDING_CHIP.merge(player.getUUID(), chip, Double::sum);
        if (debug()) {
            LOGGER.info("[block] {} with {}{} vs {} | damage {} eff {} -> chip {}"
                            + " | base {} boost {} cost {} charged {} (stamina {} -> {}) | guardBroken={}",
                    player.getScoreboardName(), gc, parried ? " PARRY" : "",
                    attacker == null ? "?" : attacker.getType().toShortString(),
                    fmt(event.getDamage()), fmt(eff), fmt(chip),
                    mine ? fmt(ctx.base) : "?", mine ? fmt(ctx.boost) : "?", mine ? fmt(ctx.cost) : "?",
                    mine ? fmt(ctx.charged) : "?", mine ? fmt(ctx.staminaBefore) : "?",
                    fmt(defender(event).getStamina()), guardBroken);
        }
        // The regen hold starts for guard breaks and ordinary blocks alike.
        holdRegen(player);
        // A guard break empties stamina and skips parry bookkeeping, lockout and punish.
        if (guardBroken) {
            defender(event).setStamina(0.0F);
            ReactionRuntime.guardBroken(defender(event));
            BackstabController.markGuardBroken(player);
            return;
        }
        if (parried) LAST_PARRY_TICK.put(player.getUUID(), player.tickCount);
        if (parried) parrySparks(player, attacker);
        if (parriedArrow) direct.discard();
        // Lockout starts on every block that is not a guard break, before the attacker check, so
        // hits without a living offender still lock the player out.
        lockout(player);
        if (attacker == null) return;
        if (!parriedArrow) punish(attacker, gc, parried);
    }

    private static boolean isImpactGuardSpecialSource(DamageSource source) {
        return source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypes.MAGIC)
                || source.is(DamageTypeTags.IS_FIRE);
    }

    private static String fmt(double d) {
        // Root locale keeps a dot as the decimal separator in log lines.
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    /**
     * Vanilla shield hits: scale the blocked damage by guard effectiveness,
     * charge guard stamina, start the lockout and punish the attacker.
     */
    @SubscribeEvent
    public void onShieldBlock(LivingShieldBlockEvent event) {
        // Only hits the shield actually blocked are adjusted.
        if (!event.getBlocked()) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            double effectiveness = guardEffectiveness(player, false);
            // Blocked damage is the original times effectiveness; for example, 8 original at 0.6
            // effectiveness blocks 4.8.
            event.setBlockedDamage((float) (event.getOriginalBlockedDamage() * effectiveness));
            LivingEntity attacker = offender(event.getDamageSource());
            ServerPlayerPatch ep =
                    yesman.epicfight.world.capabilities.EpicFightCapabilities
                            .getEntityPatch(player, ServerPlayerPatch.class);
            // Without an Epic Fight patch no stamina is charged, but the regen hold, lockout and
            // punish still apply.
            if (ep != null) {
                double cost = staminaGuardDamage(attacker)
                        * (1.0 - guardBoost(player, false));
                // Stamina floors at 0 here, and no guard break is raised on this path.
                ep.setStamina((float) Math.max(0.0, ep.getStamina() - cost));
            }
            holdRegen(player);
            lockout(player);
            if (debug()) {
                LOGGER.info("[vanilla block] {} with {} vs {} | blocked {} of {} (eff {})",
                        player.getScoreboardName(),
                        PoiseEventHandler.resolveHeldGuardClass(player),
                        attacker == null ? "?" : attacker.getType().toShortString(),
                        fmt(event.getBlockedDamage()), fmt(event.getOriginalBlockedDamage()),
                        fmt(effectiveness));
            }
            if (attacker != null) {
                // Vanilla shield blocks always punish as non-parries.
                punish(attacker, PoiseEventHandler.resolveHeldGuardClass(player), false);
            }
        }
    }

    /**
     * Cancels the vanilla attack while the guard lockout is active; Epic Fight
     * combo attacks are cancelled by the listener registered in {@link #tick}.
     */
    @net.neoforged.bus.api.SubscribeEvent
    public void onVanillaSwing(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (isLockedOut(player)) {
            event.setCanceled(true);
        }
    }

    public static boolean isLockedOut(ServerPlayer player) {
        Long until = LOCKOUT_UNTIL.get(player.getUUID());
        // The stored time is exclusive; a passed entry reads as not locked even before tick
        // removes it.
        return until != null && player.level().getGameTime() < until;
    }

    private static void lockout(ServerPlayer player) {
        // Example: 0.5 seconds becomes 10 ticks after the current game time.
        double seconds = GuardClass.lockoutSeconds(attr(player, ModAttributes.GUARD_RECOVERY));
        LOCKOUT_UNTIL.put(player.getUUID(), player.level().getGameTime() + Math.round(seconds * 20));
    }

    /** Per-player server tick: apply the queued chip, clear expired lockout, arm the ComboAttackEvent cancel once. */
    static void tick(ServerPlayer player) {
        // Each queued total is taken out once; a dead player's chip is dropped without being
        // applied.
        Double chip = PENDING_CHIP.remove(player.getUUID());
        if (chip != null && chip > 0 && player.isAlive()) {
            player.hurt(player.damageSources().generic(), (float) (double) chip);
            player.invulnerableTime = 0; // chip damage grants no hurt invulnerability
        }
        Long until = LOCKOUT_UNTIL.get(player.getUUID());
        if (until != null && player.level().getGameTime() >= until) {
            LOCKOUT_UNTIL.remove(player.getUUID());
        }
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        // Stops here for players without a patch or already listened to; the chip and lockout
        // steps above still ran.
        if (patch == null || LISTENING.contains(patch)) return;
        // The listener checks the lockout on each combo attack, so one registration covers every
        // later lockout of this patch.
        patch.getEventListener().registerEvent(EpicFightEventHooks.Player.COMBO_ATTACK, cae -> {
            if (isLockedOut((ServerPlayer) cae.getPlayerPatch().getOriginal())) {
                cae.cancel();
            }
        }, LOCKOUT_LISTENER);
        LISTENING.add(patch);
    }

    /**
     * Drops this UUID's entries from the four UUID maps; LISTENING is weak-keyed and is left
     * alone.
     */
    static void forget(java.util.UUID uuid) {
        LOCKOUT_UNTIL.remove(uuid);
        PENDING_CHIP.remove(uuid);
        LAST_PARRY_TICK.remove(uuid);
        REGEN_HOLD_UNTIL.remove(uuid);
    }

    /**
     * Cuts the tail of a cancellable attack animation. On the logical client
     * the cancel is handed to {@code GuardCancelClient}; on the server the
     * attack is ended into the empty animation.
     */
    @SuppressWarnings("unchecked")
    public static void cancelAttackTail(PlayerPatch<?> patch) {
        if (patch.isLogicalClient()) {
            com.telrifen.client.GuardCancelClient.cancel(patch);
            return;
        }
        AnimationPlayer player = patch.getServerAnimator().animationPlayer;
        // Only attacks that pass isCancellableAttack are cut; otherwise the animation keeps
        // running.
        if (!isCancellableAttack(player, patch)) return;
        // Ends the current attack into the empty animation, then plays the empty animation and
        // refreshes the entity state so the attack state stops applying.
        player.getAnimation().get()
                .end(patch, Animations.EMPTY_ANIMATION, false);
        Animations.EMPTY_ANIMATION.putOnPlayer(player, patch);
        patch.updateEntityState();
    }

    /** Raw Epic Fight cancellability; guard-specific locks are layered elsewhere. */
    public static boolean isCancellableAttack(AnimationPlayer player, yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch) {
        // All four conditions must hold: something playing, not ended, the real animation an
        // attack animation, and the state still allowing basic attacks.
        return !player.isEmpty() && !player.isEnd()
                && player.getRealAnimation().checkType(yesman.epicfight.api.animation.types.AttackAnimation.class)
                && patch.getEntityState().canBasicAttack();
    }

    // -- Regen hold and regen multiplier while guarding ----------------------

    private static void holdRegen(ServerPlayer player) {
        // Defaults to 1 second; zero or less disables the hold.
        double seconds = PoiseConfig.getOr(PoiseConfig.REGEN_GUARD_HIT_DELAY, 1.0);
        if (seconds <= 0.0) return;
        long until = player.level().getGameTime() + Math.round(seconds * 20.0);
        // Max keeps the later end, so a shorter hold never cuts one already running. For example,
        // 1 second at game time 500 holds until 520.
        REGEN_HOLD_UNTIL.merge(player.getUUID(), until, Math::max);
    }

    static long regenHoldUntil(java.util.UUID uuid) {
        Long until = REGEN_HOLD_UNTIL.get(uuid);
        // -1 means no hold is recorded.
        return until == null ? -1L : until;
    }

    static void clearRegenHold(java.util.UUID uuid) {
        REGEN_HOLD_UNTIL.remove(uuid);
    }

    /** Regen rate multiplier: the configured value while the guard is up, otherwise 1. */
    public static double regenMultiplier(PlayerPatch<?> patch) {
        double mult = PoiseConfig.getOr(PoiseConfig.REGEN_GUARD_HOLD_MULTIPLIER, 0.33);
        // A multiplier of 1 or more leaves regen unchanged; a negative value clamps to 0.
        if (mult >= 1.0) return 1.0;
        return isGuardUp(patch) ? Math.max(0.0, mult) : 1.0;
    }

    private static boolean isGuardUp(PlayerPatch<?> patch) {
        // Either vanilla blocking or an activated Epic Fight guard skill counts as guarding.
        if (patch.getOriginal().isBlocking()) return true;
        SkillContainer guard = patch.getSkill(SkillSlots.GUARD);
        return guard != null && guard.isActivated();
    }

    /**
     * Guard punish on the attacker: poise damage (x1.5 on non-exempt
     * non-players); a parry also drains NPC parry stamina, stance of humanoid
     * mobs and stamina of players.
     */
    private static void punish(LivingEntity target, GuardClass gc, boolean parriedHit) {
        // Example: a class dealing 4 poise gives a non-exempt mob 4 times PVE_POISE_MULTIPLIER,
        // while players and exempt types take 4.
        double poisePunish = gc.poiseDamageDealt(parriedHit)
                * (target instanceof Player || target.getType().is(PUNISH_EXEMPT) ? 1.0 : GuardClass.PVE_POISE_MULTIPLIER);
        PoiseEventHandler.refreshAnimationPoise(target);
        // A target without a poise capability never poise-breaks.
        boolean poiseBroke = PoiseCapability.of(target).map(p -> p.consumePoise(poisePunish)).orElse(false);
        // A parry that empties an NPC's parry stamina neutralizes it.
        if (parriedHit && !(target instanceof Player)) {
            // The result is null when the target has no parry stamina; only a value at or below
            // zero, together with a ready BackstabController, neutralizes.
            Float parry = NpcParryStamina.drain(target, (float) GuardClass.PARRY_STAMINA_DAMAGE);
            if (parry != null && parry <= 0 && BackstabController.ready(target)) {
                LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
                if (patch != null) {
                    // Neutralizing returns before stance and stagger, but the poise already
                    // consumed stays consumed.
                    patch.applyStun(StunType.NEUTRALIZE, 2.0F);
                    BackstabController.markGuardBroken(target);
                    return;
                }
            }
        }
        boolean stanceBroke = false;
        if (parriedHit && !(target instanceof Player)
                && EpicFightCapabilities.getEntityPatch(target, HumanoidMobPatch.class) != null) {
            // An already broken stance is not consumed again; the damage is scaled by the target's
            // incoming stance multiplier.
            stanceBroke = StanceCapability.of(target).map(stance -> !stance.isBroken()
                    && stance.consumeStance(GuardClass.PARRY_STANCE_DAMAGE * stance.getIncomingStanceDamageMultiplier())).orElse(false);
        }
        if (parriedHit) {
            if (target instanceof net.minecraft.server.level.ServerPlayer sp) {
                ServerPlayerPatch ep = EpicFightCapabilities
                        .getEntityPatch(sp, ServerPlayerPatch.class);
                if (ep != null) {
                    // Player attackers lose PARRY_STAMINA_DAMAGE, floored at 0.
                    float newStamina = (float) Math.max(0.0, ep.getStamina() - GuardClass.PARRY_STAMINA_DAMAGE);
                    ep.setStamina(newStamina);
                    // A player drained to zero by being parried is guard-broken.
                    if (newStamina <= 0
                            && BackstabController.ready(sp)) {
                        holdRegen(sp);
                        ReactionRuntime.guardBroken(ep);
                        BackstabController.markGuardBroken(sp);
                        return;
                    }
                }
            }
        }
        if (debug()) {
            double poiseNow = PoiseCapability.of(target).map(PoiseCapability::getCurrentPoise).orElse(-1.0);
            LOGGER.info("[punish] {} takes {} poise{} -> poiseBroke={} stanceBroke={} (poise now {})",
                    target.getType().toShortString(), fmt(poisePunish),
                    parriedHit ? " + 8 stance, -2.25 stamina" : "",
                    poiseBroke, stanceBroke, fmt(poiseNow));
        }
        // A stance break takes precedence over a poise stagger.
        if (stanceBroke) {
            PoiseEventHandler.finishStanceBreak(target);
            return;
        }
        if (poiseBroke) staggerByGuard(target);
    }

    /**
     * Humanoid mobs and players play {@code STAGGERED_BY_GUARD}; everything
     * else, or a missing animation, gets a short stun.
     */
    private static void staggerByGuard(LivingEntity target) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        if (patch == null) return;
        if (patch instanceof HumanoidMobPatch<?> || patch instanceof PlayerPatch<?>) {
            // A null animation falls through to the short stun.
            if (PoiseAnimations.STAGGERED_BY_GUARD != null) {
                patch.playAnimationSynchronized(PoiseAnimations.STAGGERED_BY_GUARD, 0.1F);
                return;
            }
        }
        patch.applyStun(StunType.SHORT, (float) GuardClass.STAGGER_SECONDS);
    }

    // -- Utilities ------------------------------------------------------------

    private static double guardEffectiveness(ServerPlayer player, boolean parriedHit) {
        // An attribute value of 0 or less, including a missing attribute, falls back to the held
        // guard class value.
        double e = attr(player, ModAttributes.GUARD_EFFECTIVENESS);
        if (e <= 0) e = PoiseEventHandler.resolveHeldGuardClass(player).guardEffectiveness;
        // Clamped to 0 to 1, so the parry bonus cannot push effectiveness past full.
        return clamp01(e + (parriedHit ? GuardClass.PARRY_EFFECTIVENESS_BONUS : 0.0));
    }

    private static double guardBoost(ServerPlayer player, boolean parried) {
        // As with effectiveness, 0 or less falls back to the held guard class boost.
        double b = attr(player, ModAttributes.GUARD_BOOST);
        if (b <= 0) b = PoiseEventHandler.resolveHeldGuardClass(player).guardBoost;
        return clamp01(b + (parried ? GuardClass.PARRY_BOOST_BONUS : 0.0));
    }

    private static DynamicAnimation currentAttack(LivingEntity e) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch == null) return null;
        AnimationPlayer player = patch.getServerAnimator().animationPlayer;
        // Returns null when nothing is playing.
        return player.isEmpty() ? null : player.getAnimation().get();
    }

    /** In-guard move-speed multiplier, from config. */
    public static float guardMoveFactor() {
        return (float) PoiseConfig.getOr(PoiseConfig.GUARD_MOVE_SPEED, 0.7);
    }

    private static LivingEntity offender(DamageSource source) {
        // The causing entity is preferred over the direct one, for example the shooter rather than
        // the arrow; null when neither is living.
        if (source.getEntity() instanceof LivingEntity living) return living;
        if (source.getDirectEntity() instanceof LivingEntity living) return living;
        return null;
    }

    private static double attr(LivingEntity entity, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // A missing attribute reads as 0, which callers treat as unset.
        return instance == null ? 0.0 : instance.getValue();
    }

    private static double clamp01(double v) {
        return Math.min(1.0, Math.max(0.0, v));
    }

    /** Guard stamina damage of the attacker's current attack. */
    private static double staminaGuardDamage(LivingEntity attacker) {
        // Without an attacker, the default cost applies.
        if (attacker == null) return GuardClass.DEFAULT_STAMINA_GUARD_DAMAGE;
        DynamicAnimation attack = currentAttack(attacker);
        Double flat = com.telrifen.api.StanceAttackMultipliers.getFlat(attack);
        com.telrifen.data.MeleeImpact impact =
                com.telrifen.api.MeleeHitPoise.resolve(attacker, attack);
        // A flat per-animation value overrides the attributes, and is still adjusted by the melee
        // impact when one resolves.
        if (flat != null) {
            return impact == null ? flat : impact.stance(flat);
        }
        double stanceDamage = attr(attacker, ModAttributes.STAMINA_GUARD_DAMAGE);
        // Falls back from the stamina guard damage attribute to stance damage, then to the
        // default.
        if (stanceDamage <= 0) stanceDamage = attr(attacker, ModAttributes.STANCE_DAMAGE);
        if (stanceDamage <= 0) stanceDamage = GuardClass.DEFAULT_STAMINA_GUARD_DAMAGE; // default when neither attribute is set
        // Without a current attack, no per-animation multiplier applies.
        double resolved = attack == null ? stanceDamage
                : stanceDamage * com.telrifen.api.StanceAttackMultipliers.getFor(attacker, attack);
        return impact == null ? resolved : impact.stance(resolved);
    }
}
