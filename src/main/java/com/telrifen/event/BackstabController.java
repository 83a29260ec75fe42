/*
 * Runs server-side paired critical attacks, either backstabs or front criticals, between Epic
 * Fight humanoids. tryAttack spots the start of a new critical swing and picks the nearest
 * eligible target. A front critical starts at once through start, while a backstab first plays a
 * grab attempt that tickAttempts later turns into a session. tick must run each game tick: it
 * prunes recovery stamps, resolves attempts, then moves each Session through its hit, blood and
 * release phases. All state sits in static maps keyed by entity or UUID, which blockDamage,
 * remove, markGuardBroken and clear read or reset.
 */
package com.telrifen.event;

import com.telrifen.animation.BackstabAnimations;
import com.telrifen.capability.StanceCapability;
import com.telrifen.compat.CombatEvolutionCompat;
import com.telrifen.config.WeaponImpactConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundRotateHeadPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.HumanoidMobPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public final class BackstabController {
    /**
     * Attacker and victim UUIDs both map to the same Session, so owns() is true for either; the
     * remove(key, session) calls below drop a mapping only while it still points at that session.
     */
    private static final Map<UUID, Session> PARTICIPANTS = new HashMap<>();
    /**
     * Last seen animation and elapsed time per attacker, so that one swing starts at most one
     * target search.
     */
    private static final Map<UUID, Swing> SWINGS = new HashMap<>();
    /**
     * Per entity, the animation playing when markGuardBroken ran and the game time then;
     * frontWindow honours it only while that same animation keeps playing.
     */
    private static final Map<UUID, GuardWindow> GUARD_BREAKS = new HashMap<>();
    /**
     * Ticks that a former backstab victim stays protected after its victim animation stops.
     */
    private static final int BACKSTAB_GRACE_TICKS = 10;
    /**
     * A value of -1 means the victim animation is still playing and no deadline is set yet; any
     * other value is the game time when protection ends. Keys are entity objects held weakly, not
     * UUIDs.
     */
    private static final Map<LivingEntity, Long> BACKSTAB_RECOVERY = new WeakHashMap<>();
    /**
     * UUID of the victim receiving the scripted hit right now; blockDamage lets that damage
     * through and remove treats that victim's removal as a kill.
     */
    private static UUID applyingHit;

    private record Swing(Object animation, float elapsed) {
    }

    /**
     * A pending backstab grab; tickAttempts measures its age from started against the grab check
     * ticks.
     */
    private static final class Attempt {
        final LivingEntity attacker;
        final LivingEntity victim;
        final long started;
        Attempt(LivingEntity attacker, LivingEntity victim) {
            this.attacker = attacker; this.victim = victim;
            this.started = attacker.level().getGameTime();
        }
    }

    /**
     * Keyed by attacker UUID, so an attacker has at most one pending grab.
     */
    private static final Map<UUID, Attempt> ATTEMPTS = new HashMap<>();

    /** Ticks after a recorded guard break during which a front critical is allowed. */
    private static final int GUARD_CRITICAL_TICKS = 32;

    private BackstabController() {}

    /**
     * Always false on the client; true while the entity is attacker or victim of a live session.
     */
    public static boolean owns(LivingEntity entity) { return !entity.level().isClientSide && PARTICIPANTS.containsKey(entity.getUUID()); }
    /**
     * Matches on the registry namespace of the entity's type only.
     */
    public static boolean isInvader(LivingEntity entity) { return "bks_invaders".equals(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getNamespace()); }

    /**
     * Any combo attack counts as critical input; any other attack animation counts only if its
     * registry id is in the listed namespace and path set, and a non-attack animation never does.
     */
    private static boolean criticalInput(DynamicAnimation animation) {
        if (animation instanceof ComboAttackAnimation) return true;
        if (!(animation instanceof AttackAnimation)) return false;
        var id = animation.getRegistryName();
        return id != null && "er_animations".equals(id.getNamespace()) && switch (id.getPath()) {
            case "biped/greatsword/biped_greatsword_sneak_attack",
                 "biped/greatsword/biped_greatsword_onehanded_sneak_attack",
                 "biped/greatsword/greatsword_powerstance_sneak_attack",
                 "biped/sword/biped_sword_twohanded_sneak_attack",
                 "biped/sword/biped_sword_onehanded_sneak_attack",
                 "biped/sword/biped_sword_powerstance_sneak_attack",
                 "biped/katana/biped_katana_twohanded_sneak_attack",
                 "biped/katana/biped_katana_onehanded_sneak_attack",
                 "biped/katana/biped_katana_powerstance_sneak_attack",
                 "biped/greatsword/curved/biped_curved_greatsword_sneak_attack",
                 "biped/greatsword/curved/biped_curved_greatsword_onehanded_sneak_attack",
                 "biped/greatsword/colossal/biped_colossal_greatsword_twohanded_sneak_attack",
                 "biped/greatsword/colossal/biped_colossal_greatsword_onehanded_sneak_attack" -> true;
            default -> false;
        };
    }

    /**
     * Only server players in Epic Fight mode, or invaders, that hold a configured weapon, stand
     * ready and are in no session or attempt may trigger a critical.
     */
    public static void tryAttack(LivingEntity attacker) {
        if (attacker.level().isClientSide || !(attacker instanceof ServerPlayer || isInvader(attacker))
                || owns(attacker) || ATTEMPTS.containsKey(attacker.getUUID()) || !ready(attacker) || attacker.isSpectator()) return;
        if (!WeaponImpactConfig.isWeapon(attacker.getMainHandItem().getItem())) return;
        var patch = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        // Non-player patches pass; a player patch passes only in Epic Fight mode.
        if (patch == null || patch instanceof PlayerPatch<?> pp && !pp.isEpicFightMode()) return;
        var ap = patch.getServerAnimator().animationPlayer;
        // With no critical animation playing, the stored swing is forgotten so the next one counts
        // as new.
        if (ap.isEmpty() || ap.isEnd() || !criticalInput(ap.getRealAnimation().get())) {
            SWINGS.remove(attacker.getUUID());
            return;
        }

        var animation = ap.getRealAnimation().get();
        float elapsed = ap.getElapsedTime();
        // The stored swing is replaced on every call; a lower elapsed time on the same animation
        // means it restarted, which counts as a new swing.
        var previous = SWINGS.put(attacker.getUUID(), new Swing(animation, elapsed));
        // The same swing already seen on an earlier call: only react once per swing.
        if (previous != null && previous.animation == animation && elapsed >= previous.elapsed) return;
        // Only the first 0.25 of elapsed time can trigger; a swing first seen at 0.3 is recorded
        // but never searches.
        if (elapsed > 0.25F) return;

        // Scans a box inflated by the larger of the two reaches and keeps the nearest target by
        // squared distance whose destination is clear, remembering whether that target was front
        // eligible.
        LivingEntity best = null;
        boolean bestFront = false;
        double nearest = Double.POSITIVE_INFINITY;
        for (var target : attacker.level().getEntitiesOfClass(LivingEntity.class,
                attacker.getBoundingBox().inflate(Math.max(BackstabGeometry.REACH, BackstabGeometry.FRONT_REACH)), entity -> entity != attacker)) {
            var tp = criticalTarget(attacker, target);
            if (tp == null) continue;
            // A front critical needs an open front window; a backstab needs an unprotected, unhurt target.
            boolean front = frontWindow(target, tp)
                    && BackstabGeometry.frontEligible(attacker.getX(), attacker.getY(), attacker.getZ(), attacker.getYRot(),
                        target.getX(), target.getY(), target.getZ(), target.yBodyRot);
            // A target busy with an action can still be backstabbed, but only if that action is an
            // attack animation.
            boolean backstab = !backstabProtected(target) && !tp.getEntityState().hurt()
                    && (!tp.getEntityState().inaction()
                        || tp.getServerAnimator().animationPlayer.getRealAnimation().get() instanceof AttackAnimation)
                    && BackstabGeometry.eligible(attacker.getX(), attacker.getY(), attacker.getZ(), attacker.getYRot(),
                        target.getX(), target.getY(), target.getZ(), target.yBodyRot);
            if (!front && !backstab) continue;
            double distance = attacker.distanceToSqr(target);
            // The destination is checked with the front flag because front and back offsets
            // differ; a target eligible both ways is taken as a front critical.
            if (distance < nearest && destination(attacker, target, front) != null) {
                nearest = distance; best = target; bestFront = front;
            }
        }
        // A backstab needs the ATTEMPT animation to be present; the attacker is stopped and plays
        // it, and tickAttempts decides later whether the grab lands.
        if (best != null) {
            if (bestFront) start(attacker, best, patch, true);
            else if (BackstabAnimations.ATTEMPT != null) {
                ATTEMPTS.put(attacker.getUUID(), new Attempt(attacker, best));
                attacker.setDeltaMovement(Vec3.ZERO);
                patch.playAnimationSynchronized(BackstabAnimations.ATTEMPT, 0F);
            }
        }
    }

    /**
     * Runs the front branch of tryAttack on demand for a given pair, with no swing or timing
     * check.
     */
    public static boolean canFrontCritical(LivingEntity attacker, LivingEntity target) {
        return frontCriticalTarget(attacker, target) != null && BackstabGeometry.frontEligible(attacker.getX(), attacker.getY(),
                attacker.getZ(), attacker.getYRot(), target.getX(), target.getY(), target.getZ(), target.yBodyRot)
                && destination(attacker, target, true) != null;
    }

    /**
     * Returns the spot the attacker would be moved to for a front critical, or null when none is
     * allowed.
     */
    public static Vec3 frontCriticalApproach(LivingEntity attacker, LivingEntity target) {
        var patch = frontCriticalTarget(attacker, target);
        return patch == null ? null : destination(attacker, target, true);
    }

    /**
     * Applies the attacker gates of tryAttack, plus null and same-level checks, and then requires
     * an open front window on the target.
     */
    private static LivingEntityPatch<?> frontCriticalTarget(LivingEntity attacker, LivingEntity target) {
        if (attacker == null || target == null || attacker.level().isClientSide || attacker.level() != target.level()
                || (!(attacker instanceof ServerPlayer) && !isInvader(attacker)) || owns(attacker)
                || ATTEMPTS.containsKey(attacker.getUUID()) || !ready(attacker) || attacker.isSpectator()) return null;
        if (!WeaponImpactConfig.isWeapon(attacker.getMainHandItem().getItem())) return null;
        var attackerPatch = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        if (attackerPatch == null || attackerPatch instanceof PlayerPatch<?> pp && !pp.isEpicFightMode()) return null;
        var patch = criticalTarget(attacker, target);
        return patch != null && frontWindow(target, patch) ? patch : null;
    }

    /**
     * Filter shared by both critical kinds: a mob may only hit its current target, allies and
     * targets out of sight are skipped, and player targets honour spectator, creative and PvP
     * rules.
     */
    private static LivingEntityPatch<?> criticalTarget(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || attacker instanceof Mob mob && mob.getTarget() != target || !ready(target) || owns(target)
                || attacker.isAlliedTo(target) || !attacker.hasLineOfSight(target)) return null;
        if (target instanceof Player other && (other.isSpectator() || other.isCreative()
                || attacker instanceof ServerPlayer sp && (!sp.getServer().isPvpAllowed() || !sp.canHarmPlayer(other)))) return null;
        var patch = EpicFightCapabilities.getEntityPatch(target, LivingEntityPatch.class);
        // Only humanoid mob patches and player patches can take part in the paired animations.
        return patch instanceof HumanoidMobPatch || patch instanceof PlayerPatch ? patch : null;
    }

    /** Alive, standing on solid footing and not riding, carrying, swimming, in lava or sleeping. */
    static boolean ready(LivingEntity entity) {
        // Counts as supported when on the ground, or when vertical speed is under 0.08 and a block
        // lies within 0.06 below the bounding box.
        boolean supported = entity.onGround() || Math.abs(entity.getDeltaMovement().y) < 0.08
                && !entity.level().noCollision(entity, entity.getBoundingBox().move(0, -0.06, 0));
        return entity.isAlive() && !entity.isRemoved() && supported && !entity.isPassenger()
                && !entity.isVehicle() && !entity.isInWaterOrBubble()
                && !entity.isInLava() && !entity.isSleeping();
    }

    /**
     * Adds the geometry offset for the target's body yaw to the target's position at the target's
     * Y. It returns null if the moved box leaves the world border, lands in an unloaded chunk,
     * collides, sweeps through a collision on the way, or has no floor within 0.15 below.
     */
    private static Vec3 destination(LivingEntity p, LivingEntity e, boolean front) {
        double[] offset = front ? BackstabGeometry.frontOffset(e.yBodyRot)
                : BackstabGeometry.attackerOffset(e.yBodyRot);
        Vec3 destination = e.position().add(offset[0], 0, offset[1]);
        Vec3 delta = destination.subtract(p.position());
        var destinationBox = p.getBoundingBox().move(delta);
        if (!p.level().getWorldBorder().isWithinBounds(destinationBox) || !p.level().hasChunkAt(BlockPos.containing(destination))
                || !p.level().noCollision(p, destinationBox) || !p.level().noCollision(p, p.getBoundingBox().expandTowards(delta))
                || p.level().noCollision(p, destinationBox.move(0, -0.15, 0))) return null;
        return destination;
    }

    /**
     * Both UUIDs are registered before any teleport or animation, so owns() already blocks new
     * criticals and blockDamage already guards both entities during setup.
     */
    private static void start(LivingEntity p, LivingEntity e, LivingEntityPatch<?> patch, boolean front) {
        Vec3 destination = destination(p, e, front);
        if (destination == null || BackstabAnimations.ATTACKER == null || BackstabAnimations.VICTIM == null) return;
        var victimPatch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (victimPatch == null) return;

        // The victim's body yaw fixes the pose: a backstab attacker faces the same way as the
        // victim, and a front attacker faces it at yaw plus 180.
        float yaw = e.yBodyRot;
        var session = new Session(p, e, yaw, front);
        // Marks the backstab victim as protected with no deadline yet; backstabProtected sets the
        // deadline once the victim animation stops.
        if (!front) BACKSTAB_RECOVERY.put(e, -1L);
        PARTICIPANTS.put(p.getUUID(), session);
        PARTICIPANTS.put(e.getUUID(), session);
        PoiseEventHandler.beginCritical(e);
        // Using up the critical spends the recorded guard break, so it can't open a second front
        // critical.
        GUARD_BREAKS.remove(e.getUUID());

        float attackerYaw = front ? yaw + 180F : yaw;
        // Players are moved through their connection so the client takes the new position and yaw;
        // the victim player is teleported in place just to apply the yaw.
        if (p instanceof ServerPlayer sp) sp.connection.teleport(destination.x, destination.y, destination.z, attackerYaw, 0);
        else p.teleportTo(destination.x, destination.y, destination.z);
        if (e instanceof ServerPlayer sv) sv.connection.teleport(e.getX(), e.getY(), e.getZ(), yaw, 0);
        face(p, attackerYaw); face(e, yaw);
        p.setDeltaMovement(Vec3.ZERO); e.setDeltaMovement(Vec3.ZERO);
        if (e instanceof Mob mob) mob.getNavigation().stop();
        // The animations start only after facing, and syncPairedPose then locks player model yaw
        // and broadcasts the final pose to nearby clients.
        patch.playAnimationSynchronized(front ? BackstabAnimations.FRONT_ATTACKER : BackstabAnimations.ATTACKER, 0F);
        victimPatch.playAnimationSynchronized(front ? BackstabAnimations.FRONT_VICTIM : BackstabAnimations.VICTIM, 0F);
        syncPairedPose(p, attackerYaw);
        syncPairedPose(e, yaw);
    }

    /**
     * Loops over a copy because attempts are removed while looping.
     */
    private static void tickAttempts() {
        for (var attempt : new ArrayList<>(ATTEMPTS.values())) {
            LivingEntity p = attempt.attacker, e = attempt.victim;
            var patch = EpicFightCapabilities.getEntityPatch(p, LivingEntityPatch.class);
            long age = p.level().getGameTime() - attempt.started;
            // Drops the attempt for good if either side isn't ready, they are in different levels
            // or already in a session, the age is outside 0 to GRAB_CHECK_END_TICKS, or a player
            // is no longer the instance held in the player list.
            if (!ready(p) || !ready(e) || p.level() != e.level() || owns(p) || owns(e) || age < 0
                    || age > BackstabAnimations.GRAB_CHECK_END_TICKS
                    || patch == null || p instanceof ServerPlayer sp
                    && sp.getServer().getPlayerList().getPlayer(sp.getUUID()) != sp) {
                ATTEMPTS.remove(p.getUUID(), attempt);
                continue;
            }
            var ap = patch.getServerAnimator().animationPlayer;
            if (ap.isEmpty() || ap.isEnd() || ap.getRealAnimation().get()
                    != BackstabAnimations.ATTEMPT.get()) {
                ATTEMPTS.remove(p.getUUID(), attempt);
                continue;
            }
            // These checks only skip this tick and keep the attempt, so a grab can still land on a
            // later tick up to GRAB_CHECK_END_TICKS.
            if (age < BackstabAnimations.GRAB_CHECK_TICKS || p.isAlliedTo(e) || !p.hasLineOfSight(e) || p.isSpectator()
                    || !WeaponImpactConfig.isWeapon(p.getMainHandItem().getItem())
                    || p instanceof Mob mob && mob.getTarget() != e
                    || e instanceof Player other && (other.isSpectator() || other.isCreative()
                    || p instanceof ServerPlayer sp && (!sp.getServer().isPvpAllowed() || !sp.canHarmPlayer(other)))) continue;
            var victimPatch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
            // The victim must pass the same protection, hurt and action checks as in tryAttack,
            // plus the grab geometry test.
            if (victimPatch != null && !backstabProtected(e) && !victimPatch.getEntityState().hurt()
                    && (!victimPatch.getEntityState().inaction()
                        || victimPatch.getServerAnimator().animationPlayer.getRealAnimation().get() instanceof AttackAnimation)
                    && BackstabGeometry.captureEligible(p.getX(), p.getY(), p.getZ(), p.getYRot(),
                    e.getX(), e.getY(), e.getZ(), e.yBodyRot)) {
                start(p, e, patch, false);
                // start returns early when no destination is clear; then the attempt stays and is
                // tried again next tick.
                if (owns(p)) ATTEMPTS.remove(p.getUUID(), attempt);
            }
        }
    }

    /**
     * Order matters: stale recovery stamps are pruned, then attempts may start sessions, then
     * sessions advance. A HashSet copy visits each session once although two keys hold it.
     */
    public static void tick() {
        for (var entity : new ArrayList<>(BACKSTAB_RECOVERY.keySet())) {
            if (!entity.isAlive() || entity.isRemoved() || !backstabProtected(entity)) BACKSTAB_RECOVERY.remove(entity);
        }
        tickAttempts();
        for (var s : new HashSet<>(PARTICIPANTS.values())) {
            long elapsed = s.elapsed();
            // Aborts when the attacker is dead or removed, the victim is gone without having been
            // killed by the hit, the two are in different levels, time has gone backwards, or a
            // player was replaced in the player list.
            if (!s.attacker.isAlive() || (!s.victimKilled && (!s.victim.isAlive() || s.victim.isRemoved()))
                    || s.attacker.isRemoved() || s.attacker.level() != s.victim.level() || elapsed < 0
                    || s.attacker instanceof ServerPlayer sp && sp.getServer().getPlayerList().getPlayer(sp.getUUID()) != sp) {
                finish(s);
                continue;
            }
            // An animation that stops before its set length ends the session; once the victim is
            // killed, its animation is no longer checked.
            if (elapsed < s.attackerTicks() && !playing(s.attacker, true, s.front)
                    || !s.victimKilled && elapsed < s.victimTicks() && !playing(s.victim, false, s.front)) {
                finish(s);
                continue;
            }
            // Facing is applied again on every tick so neither entity turns away during the paired
            // animations.
            if (elapsed < s.attackerTicks()) face(s.attacker, s.front ? s.yaw + 180F : s.yaw);
            if (!s.victimKilled) face(s.victim, s.yaw);
            // The hit lands once. invulnerableTime is cleared so hurt isn't dropped by a recent
            // hit, and applyingHit lets blockDamage pass this damage; if the victim dies and is
            // removed inside hurt, remove marks it killed.
            if (!s.hit && elapsed >= s.hitTick()) {
                s.hit = true;
                applyingHit = s.victim.getUUID();
                try {
                    s.victim.invulnerableTime = 0;
                    var source = s.attacker instanceof Player p ? p.damageSources().playerAttack(p) : s.attacker.damageSources().mobAttack(s.attacker);
                    if (s.victim.hurt(source, s.damage)) CriticalEffects.impact(s.victim, s.yaw, s.front);
                } finally {
                    applyingHit = null;
                }
            }
            // Up to three bursts on successive ticks from withdrawTick on; with a withdrawTick of
            // 20 they fall at 20, 21 and 22, and only the first gets true.
            if (s.hit && elapsed >= s.withdrawTick() + s.bloodBursts && s.bloodBursts < 3)
                CriticalEffects.withdraw(s.victim, s.yaw, s.front, s.bloodBursts++ == 0);
            // The attacker's model is unlocked once its animation length passes, while the session
            // stays open for the victim.
            if (elapsed >= s.attackerTicks() && PARTICIPANTS.remove(s.attacker.getUUID(), s)) unlockModel(s.attacker);
            // A backstab victim leaves the map here, so finish won't force it into idle; a front
            // victim stays in the map for finish to release.
            if (!s.front && elapsed >= s.victimTicks() && PARTICIPANTS.remove(s.victim.getUUID(), s)) unlockModel(s.victim);
            // Ends at the victim length, or at the attacker length when the victim was killed.
            if (elapsed >= s.victimTicks() || s.victimKilled && elapsed >= s.attackerTicks()) finish(s);
        }
    }

    /**
     * Besides answering, this updates state: while the victim animation plays the stamp resets to
     * -1, and the first call after it stops sets the deadline. If that call is at game time 1000,
     * protection lasts through 1009.
     */
    private static boolean backstabProtected(LivingEntity entity) {
        if (BackstabAnimations.VICTIM != null && playing(entity, false, false)) {
            BACKSTAB_RECOVERY.put(entity, -1L);
            return true;
        }
        Long until = BACKSTAB_RECOVERY.get(entity);
        if (until == null) return false;
        long now = entity.level().getGameTime();
        if (until < 0) {
            until = now + BACKSTAB_GRACE_TICKS;
            BACKSTAB_RECOVERY.put(entity, until);
        }
        return now < until;
    }

    /**
     * True only while the entity plays the exact animation for its role and critical kind.
     */
    private static boolean playing(LivingEntity e, boolean attacker, boolean front) {
        var p = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (p == null) return false;
        var ap = p.getServerAnimator().animationPlayer;
        return !ap.isEmpty() && !ap.isEnd() && ap.getRealAnimation().get()
                == (front ? (attacker ? BackstabAnimations.FRONT_ATTACKER.get() : BackstabAnimations.FRONT_VICTIM.get())
                : (attacker ? BackstabAnimations.ATTACKER.get() : BackstabAnimations.VICTIM.get()));
    }

    /**
     * Sets the current and previous rotations alike so clients don't blend from the old yaw;
     * player patches also get their model yaw.
     */
    private static void face(LivingEntity e, float yaw) {
        e.setYRot(yaw); e.yRotO = yaw;
        e.yBodyRot = yaw; e.yBodyRotO = yaw;
        e.setYHeadRot(yaw); e.yHeadRotO = yaw;
        var patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch instanceof PlayerPatch<?> player) {
            player.setModelYRot(yaw, false);
            player.setYRotO(yaw);
        }
    }

    /** Faces the entity, locks a player's model yaw and broadcasts position and head rotation. */
    private static void syncPairedPose(LivingEntity e, float yaw) {
        face(e, yaw);
        var patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch instanceof PlayerPatch<?> player) player.setModelYRot(yaw, true);
        if (!(e.level() instanceof ServerLevel level)) return;
        level.getChunkSource().broadcast(e, new ClientboundTeleportEntityPacket(e));
        // Head yaw is sent as a byte of 256 steps per turn, so 90 degrees becomes 64.
        level.getChunkSource().broadcast(e, new ClientboundRotateHeadPacket(e, (byte) (yaw * 256F / 360F)));
    }

    private static void unlockModel(LivingEntity e) {
        var patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch instanceof PlayerPatch<?> player) player.disableModelYRot(true);
    }

    /**
     * A true result cancels the damage. Any damage also cancels a pending grab by this entity.
     */
    public static boolean blockDamage(LivingEntity e, DamageSource source) {
        if (e.level().isClientSide) return false;
        ATTEMPTS.remove(e.getUUID());
        Session s = PARTICIPANTS.get(e.getUUID());
        if (s == null) return false;
        if (e.getUUID().equals(applyingHit)) return false;
        // Damage that bypasses invulnerability aborts the critical instead of being blocked.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            finish(s);
            return false;
        }
        // Session members are immune only until their own animation length passes; after that
        // damage goes through.
        return s.elapsed() < (e == s.attacker ? s.attackerTicks() : s.victimTicks());
    }

    /**
     * Pending grabs involving the entity are dropped. A victim removed during the scripted hit
     * leaves the session as killed, so the attacker's animation can finish.
     */
    public static void remove(LivingEntity e) {
        BACKSTAB_RECOVERY.remove(e);
        ATTEMPTS.values().removeIf(a -> a.attacker == e || a.victim == e);
        Session s = PARTICIPANTS.get(e.getUUID());
        if (s != null) {
            if (e == s.victim && e.getUUID().equals(applyingHit)) {
                s.victimKilled = true;
                PARTICIPANTS.remove(e.getUUID(), s);
            } else {
                finish(s);
            }
        }
        SWINGS.remove(e.getUUID());
        GUARD_BREAKS.remove(e.getUUID());
    }

    /**
     * Only mappings that still point at this session are released, so an entity already unlocked
     * or in a newer session is left alone.
     */
    private static void finish(Session s) {
        boolean attackerOwned = PARTICIPANTS.remove(s.attacker.getUUID(), s);
        boolean victimOwned = PARTICIPANTS.remove(s.victim.getUUID(), s);
        if (attackerOwned) release(s.attacker, true, s.front);
        if (victimOwned) release(s.victim, false, s.front);
    }

    private static void release(LivingEntity e, boolean attacker, boolean front) {
        unlockModel(e);
        // Idle is forced only while the critical animation is still playing, so a later animation
        // isn't cut off.
        if (!e.isAlive() || e.isRemoved() || !playing(e, attacker, front)) return;
        var p = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        p.playAnimationSynchronized(Animations.BIPED_IDLE, 0F);
    }

    /**
     * Stamps the animation playing at the break; frontWindow accepts the stamp only while that
     * animation is still current.
     */
    public static void markGuardBroken(LivingEntity e) {
        var p = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (p == null || e.level().isClientSide) return;
        var ap = p.getServerAnimator().animationPlayer;
        GUARD_BREAKS.put(e.getUUID(), new GuardWindow(ap.getRealAnimation().get(), e.level().getGameTime()));
    }

    /**
     * The window opens from the stance capability for non-players when handoffActive is false,
     * from a recent guard-break stamp, or from the early part of a neutralized or guard-break
     * animation.
     */
    private static boolean frontWindow(LivingEntity e, LivingEntityPatch<?> p) {
        // Non-player stances can open the window themselves unless Combat Evolution has taken over.
        if (!(e instanceof Player) && !CombatEvolutionCompat.handoffActive()
                && StanceCapability.of(e).map(StanceCapability::isFrontStabWindowOpen).orElse(false))
            return true;
        var ap = p.getServerAnimator().animationPlayer;
        // With nothing playing, any stamp is stale and is dropped.
        if (ap.isEmpty() || ap.isEnd()) { GUARD_BREAKS.remove(e.getUUID()); return false; }
        var current = ap.getRealAnimation().get();
        var stamp = GUARD_BREAKS.get(e.getUUID());
        if (stamp != null) {
            long age = e.level().getGameTime() - stamp.started;
            // With a stamp at 500 and the same animation still playing, the window is open through
            // 531 and shut from 532, while the stamp itself stays until the animation changes.
            if (stamp.animation == current) return age >= 0 && age < GUARD_CRITICAL_TICKS;
            GUARD_BREAKS.remove(e.getUUID());
        }
        // Otherwise only the early part of a neutralized or guard-break animation counts.
        return (current == Animations.BIPED_COMMON_NEUTRALIZED.get()
                || current == Animations.GREATSWORD_GUARD_BREAK.get())
                && ap.getElapsedTime() < 1.566667F;
    }

    /**
     * One paired critical; the same object serves both participants, and hit, victimKilled and
     * bloodBursts record its progress for tick.
     */
    private static final class Session {
        final LivingEntity attacker, victim;
        final long start; final float yaw, damage; final boolean front;
        boolean hit, victimKilled; int bloodBursts;

        Session(LivingEntity a, LivingEntity v, float y, boolean frontAttack) {
            attacker = a; victim = v; yaw = y; front = frontAttack;
            start = a.level().getGameTime();
            boolean playerOrInvader = v instanceof Player
                    || "bks_invaders".equals(BuiltInRegistries.ENTITY_TYPE.getKey(v.getType()).getNamespace());
            // Damage is fixed once at start from the attacker's attack damage times the multiplier
            // for this kind and victim class.
            double calculated = a.getAttributeValue(Attributes.ATTACK_DAMAGE) * BackstabGeometry.damageMultiplier(frontAttack, playerOrInvader);
            // A non-finite result becomes 0 and others are clamped to the range 0 to
            // Float.MAX_VALUE before narrowing.
            damage = Double.isFinite(calculated) ? (float) Math.max(0, Math.min(calculated, Float.MAX_VALUE)) : 0;
        }
        /**
         * Measured in the attacker's level; tick ends the session if the two levels ever differ.
         */
        long elapsed() { return attacker.level().getGameTime() - start; }
        int attackerTicks() { return front ? BackstabAnimations.FRONT_ATTACKER_TICKS : BackstabAnimations.ATTACKER_TICKS; }
        int victimTicks() { return front ? BackstabAnimations.FRONT_VICTIM_TICKS : BackstabAnimations.VICTIM_TICKS; }
        int hitTick() { return front ? BackstabAnimations.FRONT_HIT_TICK : BackstabAnimations.HIT_TICK; }
        int withdrawTick() { return front ? BackstabAnimations.FRONT_WITHDRAW_TICK : BackstabAnimations.WITHDRAW_TICK; }
    }

    /**
     * Stamp written by markGuardBroken and read by frontWindow.
     */
    private static final class GuardWindow {
        final Object animation;
        final long started;

        GuardWindow(Object animation, long started) {
            this.animation = animation;
            this.started = started;
        }
    }

    /**
     * Drops all state at once without releasing animations or model locks.
     */
    public static void clear() {
        BACKSTAB_RECOVERY.clear();
        ATTEMPTS.clear();
        PARTICIPANTS.clear();
        SWINGS.clear();
        GUARD_BREAKS.clear();
        applyingHit = null;
    }
}
