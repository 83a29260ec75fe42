/*
 * Tracks one drinking action per living entity on both logical sides. On the server, SESSIONS
 * holds a Session per player, and tick() advances its DrinkTimeline once per game tick. Each time
 * the timeline revision or the clamped speed changes, a snapshot goes out through
 * DrinkingSyncPacket. On clients, accept() turns each snapshot into a View in VIEWS, and clock()
 * catches that View up to the current game time whenever it is queried; query methods prefer a
 * server Session over a View. tick, requestRepeat and cancel do nothing until start or
 * startWithVisual has created a session. finish is the teardown path: it interrupts the timeline,
 * syncs it, stops the animation, and runs the caller's finished callback in a finally block.
 */
package com.telrifen.api;

import com.telrifen.animation.DrinkTimeline;
import com.telrifen.animation.DrinkingAnimation;
import com.telrifen.animation.DrinkingAnimations;
import com.telrifen.network.DrinkingSyncPacket;
import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class DrinkingRuntime {
    /**
     * Weak keys let a session go once its entity is collected; Guava's weakKeys also compares keys
     * by identity, not equals.
     */
    private static final Map<LivingEntity, Session> SESSIONS = new MapMaker().weakKeys().makeMap();
    /**
     * Client-side mirror of sessions built from sync packets; clock() reads SESSIONS first, so a
     * Session wins when both maps hold the entity.
     */
    private static final Map<LivingEntity, View> VIEWS = new MapMaker().weakKeys().makeMap();

    private DrinkingRuntime() {
    }

    private static final class Session {
        /**
         * clock and recoveryId are not final because requestRepeat swaps in a fresh timeline and
         * identity within the same session.
         */
        DrinkTimeline clock = new DrinkTimeline(false);
        UUID recoveryId = UUID.randomUUID();
        final BooleanSupplier consume;
        final DoubleSupplier speed;
        final Runnable finished;
        final ResourceLocation visualItem;
        /**
         * tick is the last game time processed; tick() returns early when it is unchanged, so the
         * clock advances at most once per game tick.
         */
        long tick;
        /**
         * lastSpeed is the clamped speed most recently sent to clients; tick() compares each new
         * sample against it to decide whether to resync.
         */
        double lastSpeed;

        Session(Player player, BooleanSupplier consume, DoubleSupplier speed, Runnable finished,
                ResourceLocation visualItem) {
            this.visualItem = visualItem;
            this.consume = consume;
            this.speed = speed;
            this.finished = finished;
            // Seeding tick with the current game time makes a tick() call in the same game tick as
            // the start a no-op.
            this.tick = player.level().getGameTime();
            this.lastSpeed = DrinkingRuntime.speed(speed.getAsDouble());
        }
    }

    private static final class View {
        final DrinkTimeline clock;
        final double speed;
        final ResourceLocation visualItem;
        final ItemStack display;
        long tick;

        View(DrinkTimeline.Snapshot snapshot, double speed, long tick, ResourceLocation visualItem) {
            this.visualItem = visualItem;
            // The display stack is built once per View from the registry; a null visual item gives
            // an empty stack.
            this.display = visualItem == null ? ItemStack.EMPTY
                    : new ItemStack(BuiltInRegistries.ITEM.get(visualItem));
            this.clock = DrinkTimeline.restore(snapshot);
            this.speed = DrinkingRuntime.speed(speed);
            this.tick = tick;
        }

        /**
         * Replays one 0.05 s step per game tick since the last update, capped at 200 steps and
         * never negative if time goes backwards. For example, tick 100 and now 103 give 3
         * advances. The loop stops once the clock goes inactive, and the consume check always
         * answers true on this side.
         */
        void update(LivingEntity entity) {
            long now = entity.level().getGameTime();
            long steps = Math.max(0L, Math.min(200L, now - tick));
            tick = now;
            for (long n = 0; n < steps && clock.active(); n++) {
                clock.advance(0.05, speed, () -> true);
            }
        }
    }

    /**
     * Finite values are clamped to the range 0.05 to 20, and NaN or infinity falls back to 1.0;
     * for example 0.01 becomes 0.05 and 50 becomes 20.
     */
    private static double speed(double value) {
        return Double.isFinite(value) ? Math.max(0.05, Math.min(20.0, value)) : 1.0;
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    public static boolean available() {
        return DrinkingAnimations.DRINK != null;
    }

    public static boolean start(Player player, BooleanSupplier consume, DoubleSupplier speed, Runnable finished) {
        return startWithVisual(player, consume, speed, finished, null);
    }

    /**
     * Starts one drinking action. The visual item is only shown on clients.
     * Consuming the real stack remains the responsibility of the caller.
     */
    public static boolean startWithVisual(
            Player player,
            BooleanSupplier consume,
            DoubleSupplier speed,
            Runnable finished,
            ResourceLocation visualItem) {
        // Refuses on the client side, when the animation is missing, and while the player is dead,
        // a spectator, riding or airborne; the containsKey check keeps a player to one session.
        if (!(player instanceof ServerPlayer) || !available() || !player.isAlive() || player.isSpectator()
                || player.isPassenger() || !player.onGround() || SESSIONS.containsKey(player)) {
            return false;
        }
        LivingEntityPatch<?> patch = patch(player);
        // Also refuses while the Epic Fight entity state reports inaction.
        if (patch == null || patch.getEntityState().inaction()) {
            return false;
        }
        Session session = new Session(player, consume, speed, finished, visualItem);
        // The session is stored before the animation plays, so the catch block's finish can find
        // it, interrupt it and run the finished callback.
        SESSIONS.put(player, session);
        try {
            patch.playAnimationSynchronized(DrinkingAnimations.DRINK, 0.0F);
            sync(player, session);
            return true;
        } catch (RuntimeException | LinkageError ex) {
            finish(player, true);
            throw ex;
        }
    }

    /**
     * Returns false only when no session exists. In the LOWER phase with actions cancelable, it
     * restarts from scratch with a new recoveryId, so the next recovery event is distinguishable;
     * otherwise the repeat is queued on the timeline itself. Both paths resync.
     */
    public static boolean requestRepeat(Player player) {
        Session session = SESSIONS.get(player);
        if (session == null) {
            return false;
        }
        if (session.clock.phase() == DrinkTimeline.Phase.LOWER && session.clock.actionCancelable()) {
            session.clock = new DrinkTimeline(false);
            session.recoveryId = UUID.randomUUID();
            // Resetting tick to now stops the fresh clock from also advancing in the current game
            // tick.
            session.tick = player.level().getGameTime();
            LivingEntityPatch<?> patch = patch(player);
            if (patch != null) {
                patch.playAnimationSynchronized(DrinkingAnimations.DRINK, 0.0F);
            }
            sync(player, session);
            return true;
        }
        session.clock.requestRepeat();
        sync(player, session);
        return true;
    }

    /**
     * Returns the current action identity on the logical server.
     */
    public static UUID currentRecoveryId(ServerPlayer player) {
        // Null whenever no session exists, which includes every client-side entity.
        Session session = SESSIONS.get(player);
        return session == null ? null : session.recoveryId;
    }

    public static boolean active(LivingEntity entity) {
        DrinkTimeline clock = clock(entity);
        return clock != null && clock.active();
    }

    /**
     * Checks the server session first, else catches the client view up to the current game time;
     * every query that passes through here advances a view lazily. A null entity gives null.
     */
    private static DrinkTimeline clock(LivingEntity entity) {
        if (entity == null) {
            return null;
        }
        Session session = SESSIONS.get(entity);
        if (session != null) {
            return session.clock;
        }
        View view = VIEWS.get(entity);
        if (view == null) {
            return null;
        }
        view.update(entity);
        return view.clock;
    }

    /**
     * On the client this seeds a default view at the timeline start, with speed 1 and no visual
     * item, so queries report drinking until accept replaces it with server state.
     */
    public static void animationBegan(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            VIEWS.put(entity,
                    new View(new DrinkTimeline(false).snapshot(), 1.0, entity.level().getGameTime(), null));
        }
    }

    /**
     * Client only. If the snapshot is live and the entity is not already drinking, plays the drink
     * animation locally through the animator, without synchronizing. The view is stored, and for
     * FINISHED or INTERRUPTED snapshots it is removed again and the animation stopped.
     */
    public static void accept(LivingEntity entity, DrinkTimeline.Snapshot snapshot, double speed,
            ResourceLocation visualItem) {
        if (entity == null || !entity.level().isClientSide()) {
            return;
        }
        // active() here still sees the previous view, so repeated packets during one action do not
        // restart the animation.
        if (!active(entity) && snapshot.phase() != DrinkTimeline.Phase.FINISHED
                && snapshot.phase() != DrinkTimeline.Phase.INTERRUPTED && available()) {
            LivingEntityPatch<?> patch = patch(entity);
            if (patch != null) {
                patch.getAnimator().playAnimation(DrinkingAnimations.DRINK, 0.0F);
            }
        }
        // The view's tick is set to now, so replay starts from the time the packet was received.
        VIEWS.put(entity, new View(snapshot, speed, entity.level().getGameTime(), visualItem));
        if (!snapshot.phase().equals(DrinkTimeline.Phase.FINISHED)
                && !snapshot.phase().equals(DrinkTimeline.Phase.INTERRUPTED)) {
            return;
        }
        VIEWS.remove(entity);
        LivingEntityPatch<?> patch = patch(entity);
        if (patch != null && available()) {
            patch.getAnimator().stopPlaying(DrinkingAnimations.DRINK);
        }
    }

    /**
     * Server-only step per player. It aborts on death, removal or riding, then advances the clock
     * by 0.05 s at the clamped speed, passing consume for the timeline to call. It then handles
     * recovery, timeline end, sprint locking and movement cancel, and resyncs only on change.
     */
    public static void tick(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        Session session = SESSIONS.get(player);
        if (session == null) {
            return;
        }
        long now = player.level().getGameTime();
        if (now == session.tick) {
            return;
        }
        session.tick = now;
        if (!player.isAlive() || player.isRemoved() || player.isPassenger()) {
            finish(player, true);
            return;
        }
        // The revision is captured before advancing, so any change made during this advance
        // triggers a sync below.
        int revision = session.clock.revision();
        double speed = speed(session.speed.getAsDouble());
        boolean recovered = session.clock.advanceAndCheckRecovery(
                0.05, speed, session.consume);
        // The advance may run consume, which could finish or replace this session; if the map no
        // longer holds this exact session, nothing more is done.
        if (SESSIONS.get(player) != session) {
            return;
        }
        if (recovered) {
            // Finishing first means currentRecoveryId returns null while listeners run, so the
            // event carries the identity captured from this session.
            finish(player, true);
            if (player instanceof ServerPlayer serverPlayer
                    && serverPlayer.isAlive() && !serverPlayer.isRemoved()) {
                NeoForge.EVENT_BUS.post(new DrinkRecoveryEvent(serverPlayer, session.recoveryId));
            }
            return;
        }
        if (!session.clock.active() || session.clock.phase() == DrinkTimeline.Phase.EMPTY) {
            finish(player, true);
            return;
        }
        // Sprinting is forced off on every tick while the timeline restricts the player to
        // walking.
        if (session.clock.walkingOnly()) {
            player.setSprinting(false);
        }
        // In the LOWER phase, while spell or jump cancel is allowed, any horizontal velocity whose
        // square exceeds 1e-4 ends drinking; this is 0.01 blocks per tick.
        if (session.clock.phase() == DrinkTimeline.Phase.LOWER
                && session.clock.spellOrJumpCancelable()
                && player.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4) {
            finish(player, true);
            return;
        }
        // lastSpeed is updated before sync because sync sends that field.
        if (revision != session.clock.revision() || Math.abs(speed - session.lastSpeed) > 1.0E-6) {
            session.lastSpeed = speed;
            sync(player, session);
        }
    }

    private static void sync(Player player, Session session) {
        DrinkingSyncPacket.send(player, session.clock.snapshot(), session.lastSpeed, session.visualItem);
    }

    /**
     * Sends the entity's current session state to one observer; does nothing when the entity has
     * no session.
     */
    public static void syncTo(ServerPlayer observer, LivingEntity entity) {
        Session session = SESSIONS.get(entity);
        if (session != null) {
            DrinkingSyncPacket.sendTo(observer, entity, session.clock.snapshot(), session.lastSpeed,
                    session.visualItem);
        }
    }

    public static void cancel(LivingEntity entity) {
        finish(entity, true);
    }

    /**
     * Removes the entity from both maps. A removed session is interrupted and, for players,
     * synced, so clients get an INTERRUPTED snapshot and drop their view. Clients stop the
     * animation locally, while the server stops it in synchronized form only if a session existed.
     * The finally block runs finished even if stopping throws.
     */
    private static void finish(LivingEntity entity, boolean stop) {
        Session session = SESSIONS.remove(entity);
        VIEWS.remove(entity);
        if (session != null) {
            session.clock.interrupt();
            if (entity instanceof Player player) {
                sync(player, session);
            }
        }
        try {
            if (stop && available()) {
                LivingEntityPatch<?> patch = patch(entity);
                if (patch != null) {
                    if (entity.level().isClientSide()) {
                        patch.getAnimator().stopPlaying(DrinkingAnimations.DRINK);
                    } else if (session != null) {
                        patch.stopPlaying(DrinkingAnimations.DRINK);
                    }
                }
            }
        } finally {
            if (session != null) {
                session.finished.run();
            }
        }
    }

    /**
     * Any other main-frame animation starting while drinking is active ends the drink; the
     * drinking animation itself is excluded.
     */
    public static void onAnimationBegin(LivingEntity entity, StaticAnimation animation) {
        if (!(animation instanceof DrinkingAnimation) && animation.isMainFrameAnimation() && active(entity)) {
            finish(entity, true);
        }
    }

    /**
     * With no clock, actions are unrestricted.
     */
    public static boolean actionAllowed(LivingEntity entity) {
        DrinkTimeline clock = clock(entity);
        return clock == null || clock.actionCancelable();
    }

    public static boolean spellOrJumpAllowed(LivingEntity entity) {
        DrinkTimeline clock = clock(entity);
        return clock == null || clock.spellOrJumpCancelable();
    }

    public static boolean walkingOnly(LivingEntity entity) {
        DrinkTimeline clock = clock(entity);
        return clock != null && clock.walkingOnly();
    }

    public static double staminaRegenMultiplier(LivingEntity entity) {
        DrinkTimeline clock = clock(entity);
        return clock == null ? 1.0 : clock.staminaRegenMultiplier();
    }

    /**
     * Samples a throwaway restored copy of the clock, advanced by the partial tick clamped to the
     * range 0 to 1 and divided by 20. For example, partial 0.5 adds 0.025 s times speed, so
     * rendering interpolates without changing the real clock. Speed comes from the session, then
     * the view, else 1.0. Inactive or missing clocks give 2.95.
     */
    public static float poseTime(LivingEntity entity, float partial) {
        DrinkTimeline clock = clock(entity);
        if (clock == null) {
            return 2.95F;
        }
        View view = VIEWS.get(entity);
        Session session = SESSIONS.get(entity);
        double speed = session != null ? session.lastSpeed : view != null ? view.speed : 1.0;
        DrinkTimeline sample = DrinkTimeline.restore(clock.snapshot());
        sample.advance(Math.max(0.0F, Math.min(1.0F, partial)) / 20.0,
                speed, () -> true);
        return sample.active() ? (float) sample.poseTime() : 2.95F;
    }

    /**
     * Null while not drinking; a server session takes precedence over a client view.
     */
    public static ResourceLocation visualItem(LivingEntity entity) {
        if (!active(entity)) {
            return null;
        }
        Session session = SESSIONS.get(entity);
        if (session != null) {
            return session.visualItem;
        }
        View view = VIEWS.get(entity);
        return view == null ? null : view.visualItem;
    }

    /** Returns the render item of a client view while drinking is active. */
    public static ItemStack displayItem(LivingEntity entity) {
        View view = VIEWS.get(entity);
        return active(entity) && view != null ? view.display : ItemStack.EMPTY;
    }

    /**
     * Held items are hidden at the start and end of the drinking pose.
     */
    public static boolean hideHeldItems(LivingEntity entity, float partial) {
        if (!active(entity)) {
            return false;
        }
        float pose = poseTime(entity, partial);
        // Compares the interpolated pose, so visibility switches with partial ticks; for example,
        // a pose of 0.1 hides held items.
        return pose < 0.2F || pose > 2.2666667F;
    }
}
