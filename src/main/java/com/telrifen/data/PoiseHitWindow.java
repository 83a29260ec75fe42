package com.telrifen.data;

import java.util.Map;

/**
 * A per-target gate: once a hit is applied, the target is not permitted
 * again until {@link #TICKS} ticks have passed.
 */
public final class PoiseHitWindow<T> {
    public static final int TICKS = 20;

    private final Map<T, Long> until;

    /**
     * Uses the caller's map directly. An entry stays until forget or until it is overwritten.
     */
    public PoiseHitWindow(Map<T, Long> until) {
        this.until = until;
    }

    public boolean permits(T target, long now) {
        Long end = until.get(target);
        // The end is exclusive of the gate: applied at tick 100 means the target is permitted
        // again from tick 120.
        return end == null || now >= end;
    }

    public void applied(T target, long now) {
        until.put(target, now + TICKS);
    }

    public void forget(T target) {
        until.remove(target);
    }
}
