/*
 * Models a drinking action as a clock independent of rendering. It moves from RAISE to SIP, may
 * repeat SIP, then goes through LOWER to FINISHED, or goes to EMPTY when the flask is empty or
 * consumption fails. advanceAndCheckRecovery moves elapsed time forward by seconds times speed. It
 * can cross several phases in one call, and it calls tryConsume once per sip. The query methods
 * turn phase and elapsed time into a pose time, movement and stamina modifiers, and cancel
 * windows. revision increases on every state change, and snapshot and restore copy the whole state
 * out and back.
 */
package com.telrifen.animation;

import java.util.function.BooleanSupplier;

public final class DrinkTimeline {
    /**
     * Durations are in seconds, written as fractions; RAISE_SECONDS, for example, is 12/20 = 0.6
     * s.
     */
    public static final double RAISE_SECONDS = 12d / 20d;
    public static final double EMPTY_RAISE_SECONDS = 5d / 6d;
    public static final double SIP_SECONDS = 20d / 20d;
    public static final double CONSUME_SECONDS = 16d / 60d;
    public static final double REPEAT_SECONDS = 12d / 20d;
    public static final double LOWER_SECONDS = 40d / 30d;
    public static final double EMPTY_SECONDS = 70d / 30d;
    public static final double EMPTY_CANCEL_SECONDS = 40d / 30d;
    public static final double ACTION_CANCEL_SECONDS = 4d / 20d;
    public static final double SPELL_JUMP_CANCEL_SECONDS = 6d / 20d;

    /**
     * The tolerance makes a boundary that is reached by summing floating steps count as reached,
     * so adding 0.2 and then 0.4 still meets 0.6.
     */
    private static final double EPSILON = 1.0E-8D;

    public enum Phase {
        RAISE, SIP, LOWER, EMPTY, FINISHED, INTERRUPTED
    }

    public record Snapshot(Phase phase, double elapsed, boolean consumed,
                           boolean repeatRequested, boolean empty,
                           int revision) {
        /**
         * elapsed is capped at 3 s, which covers the longest phase, EMPTY at 70/30 ≈ 2.33 s. A
         * null phase or a negative revision is rejected.
         */
        public Snapshot {
            if (phase == null || !Double.isFinite(elapsed)
                    || elapsed < 0 || elapsed > 3 || revision < 0) {
                throw new IllegalArgumentException("Invalid drinking clock");
            }
        }
    }

    private Phase phase = Phase.RAISE;
    private double elapsed;
    private boolean consumed;
    private boolean repeatRequested;
    private final boolean empty;
    private int revision;

    public Snapshot snapshot() {
        return new Snapshot(phase, elapsed, consumed, repeatRequested, empty, revision);
    }

    /**
     * restore sets the phase and counters directly instead of starting at RAISE. The values have
     * already been checked by the Snapshot constructor.
     */
    public static DrinkTimeline restore(Snapshot value) {
        DrinkTimeline clock = new DrinkTimeline(value.empty());
        clock.phase = value.phase();
        clock.elapsed = value.elapsed();
        clock.consumed = value.consumed();
        clock.repeatRequested = value.repeatRequested();
        clock.revision = value.revision();
        return clock;
    }

    public int revision() {
        return revision;
    }

    public DrinkTimeline(boolean empty) {
        this.empty = empty;
    }

    public Phase phase() {
        return phase;
    }

    public double elapsed() {
        return elapsed;
    }

    public boolean active() {
        return phase != Phase.FINISHED && phase != Phase.INTERRUPTED;
    }

    /**
     * RAISE, SIP and LOWER are placed end to end on one timeline. For example, LOWER at elapsed
     * 0.5 gives 0.6 + 1.0 + 0.5 = 2.1. EMPTY starts again from 0, and a repeated SIP goes back to
     * 0.6 because enter resets elapsed.
     */
    public double poseTime() {
        return switch (phase) {
            case RAISE -> elapsed;
            case SIP -> RAISE_SECONDS + elapsed;
            case LOWER -> RAISE_SECONDS + SIP_SECONDS + elapsed;
            case EMPTY -> elapsed;
            case FINISHED, INTERRUPTED -> 0d;
        };
    }

    /**
     * Walking is forced from 7/30 s into RAISE, for all of SIP, for the first 0.3 s of LOWER and
     * for the first 43/30 s of EMPTY.
     */
    public boolean walkingOnly() {
        return switch (phase) {
            case RAISE -> elapsed + EPSILON >= 7d / 30d;
            case SIP -> true;
            case LOWER -> elapsed + EPSILON < 0.3d;
            case EMPTY -> elapsed + EPSILON < 43d / 30d;
            default -> false;
        };
    }

    /**
     * Regeneration drops to 0.4 after the first 0.2 s of RAISE, to 0.2 throughout SIP, and stays
     * at 0.2 for the first 5/30 s of LOWER.
     */
    public double staminaRegenMultiplier() {
        return switch (phase) {
            case RAISE -> elapsed + EPSILON >= ACTION_CANCEL_SECONDS ? 0.4D : 1D;
            case SIP -> 0.2D;
            case LOWER -> elapsed + EPSILON < 5d / 30d ? 0.2D : 1D;
            default -> 1D;
        };
    }

    /**
     * A repeat can be requested only once before it is used, and only during RAISE or SIP.
     * revision increases only when the flag actually changes.
     */
    public void requestRepeat() {
        if (!repeatRequested && (phase == Phase.RAISE || phase == Phase.SIP)) {
            repeatRequested = true;
            revision++;
        }
    }

    /**
     * An already finished or interrupted clock is left as it is. Clearing the repeat flag keeps a
     * stale request from being reported in snapshots.
     */
    public void interrupt() {
        if (active()) {
            phase = Phase.INTERRUPTED;
            repeatRequested = false;
            revision++;
        }
    }

    /**
     * An action can cancel the drink once it has ended, 0.2 s into LOWER, or 40/30 s into EMPTY.
     * It can never cancel during RAISE or SIP.
     */
    public boolean actionCancelable() {
        return !active()
            || phase == Phase.LOWER && elapsed + EPSILON
                >= ACTION_CANCEL_SECONDS
            || phase == Phase.EMPTY && elapsed + EPSILON
                >= EMPTY_CANCEL_SECONDS;
    }

    /**
     * This matches actionCancelable except that LOWER opens later, at 0.3 s instead of 0.2 s.
     */
    public boolean spellOrJumpCancelable() {
        return !active()
            || phase == Phase.LOWER && elapsed + EPSILON
                >= SPELL_JUMP_CANCEL_SECONDS
            || phase == Phase.EMPTY && elapsed + EPSILON
                >= EMPTY_CANCEL_SECONDS;
    }

    /**
     * advance drives the same clock but drops the recovery result.
     */
    public void advance(double seconds, double speed, BooleanSupplier tryConsume) {
        advanceAndCheckRecovery(seconds, speed, tryConsume);
    }

    /**
     * The return value is true only on the call in which LOWER completes. A finished EMPTY or an
     * interrupt returns false.
     */
    public boolean advanceAndCheckRecovery(double seconds, double speed,
                                           BooleanSupplier tryConsume) {
        if (!Double.isFinite(seconds) || seconds < 0 || seconds > 1) {
            throw new IllegalArgumentException("tick duration");
        }
        if (!Double.isFinite(speed) || speed <= 0 || speed > 20) {
            throw new IllegalArgumentException("drinking speed");
        }
        // Time is scaled first, so at speed 2 a 0.05 s tick moves the clock by 0.1 s.
        double remaining = seconds * speed;
        while (active() && remaining > EPSILON) {
            // next is where the current phase ends. In SIP the first stop is CONSUME_SECONDS
            // (≈0.267 s). After that, a repeat ends the sip at 0.6 s, or at once if 0.6 s has
            // already passed, and otherwise the sip runs to 1.0 s.
            double next = switch (phase) {
                case RAISE -> empty ? EMPTY_RAISE_SECONDS : RAISE_SECONDS;
                case SIP -> !consumed ? CONSUME_SECONDS
                        : repeatRequested ? Math.max(elapsed, REPEAT_SECONDS)
                        : SIP_SECONDS;
                case LOWER -> LOWER_SECONDS;
                case EMPTY -> EMPTY_SECONDS;
                default -> throw new IllegalStateException();
            };
            // The max with 0 prevents a negative step when elapsed is already past the target.
            double step = Math.min(remaining, Math.max(0, next - elapsed));
            elapsed += step;
            remaining -= step;
            // The remaining time ran out before the boundary. For example, RAISE at 0.58 advanced
            // by 0.05 enters SIP, and the leftover 0.03 is then spent inside SIP before this
            // break.
            if (elapsed + EPSILON < next) {
                break;
            }
            switch (phase) {
                case RAISE -> enter(empty ? Phase.EMPTY : Phase.SIP);
                case SIP -> {
                    // consumed is set before the callback, so tryConsume runs once per sip. On
                    // success the phase stays SIP and elapsed continues from about 0.267.
                    if (!consumed) {
                        consumed = true;
                        if (!tryConsume.getAsBoolean()) enter(Phase.EMPTY);
                    } else if (repeatRequested && elapsed + EPSILON >= REPEAT_SECONDS) {
                        repeatRequested = false;
                        enter(Phase.SIP);
                    } else {
                        enter(Phase.LOWER);
                    }
                }
                case LOWER -> {
                    enter(Phase.FINISHED);
                    // The method returns straight away, and any time left in this tick is
                    // discarded.
                    return true;
                }
                case EMPTY -> enter(Phase.FINISHED);
                default -> throw new IllegalStateException();
            }
        }
        return false;
    }

    /**
     * enter resets elapsed and consumed but not repeatRequested; the callers clear that flag where
     * it is needed.
     */
    private void enter(Phase next) {
        phase = next;
        elapsed = 0;
        consumed = false;
        revision++;
    }
}
