package com.telrifen.event;

import com.telrifen.animation.PoiseAnimations;
import com.telrifen.animation.PoiseStaggerAnimation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;

public final class DirectionalStagger {
    /** Ticks a long stagger keeps the victim's facing pinned. */
    private static final int HOLD_TICKS = 16;
    private static final Map<UUID, Stash> SOURCE = new HashMap<>();
    private static final Map<UUID, Pin> PIN = new HashMap<>();

    private record Stash(Vec3 source, long time) {}

    private record Pin(float yaw, long until) {}

    private DirectionalStagger() {}

    /** Remembers where the hit came from, stamped with the current game tick. */
    static void stashSource(LivingEntity target, Vec3 source) {
        SOURCE.put(target.getUUID(), new Stash(source, target.level().getGameTime()));
    }

    /** Picks a long stagger clip from the side of a hit stashed in the same tick, or null. */
    public static AnimationManager.AnimationAccessor<PoiseStaggerAnimation> pickLong(LivingEntity victim) {
        // Removing consumes the stash, so one hit yields at most one pick, and a stash left from
        // an earlier tick is dropped and gives null.
        Stash stash = SOURCE.remove(victim.getUUID());
        if (stash == null || stash.time() != victim.level().getGameTime()) return null;
        float facing = victim.getYRot();
        PoiseAnimations.HitSide side = PoiseAnimations.sideOf(
                victim.getX(), victim.getZ(), facing, stash.source().x, stash.source().z);
        var anim = PoiseAnimations.longStaggerFrom(side);
        // Facing is pinned only when a clip exists for that side.
        if (anim != null) {
            /* lock the current facing for the hold period */
            PIN.put(victim.getUUID(), new Pin(facing, victim.level().getGameTime() + HOLD_TICKS));
        }
        return anim;
    }

    /** Applies the pinned yaw until the hold expires or the entity dies, then drops the pin. */
    static void holdFacing(LivingEntity entity) {
        Pin pin = PIN.get(entity.getUUID());
        if (pin == null) return;
        // A pin set at tick 100 is applied through tick 115 and dropped at tick 116.
        if (entity.level().getGameTime() >= pin.until() || entity.isDeadOrDying()) {
            PIN.remove(entity.getUUID());
            return;
        }
        entity.setYRot(pin.yaw());
        entity.yBodyRot = pin.yaw();
        entity.yHeadRot = pin.yaw();
        // Previous-tick rotations are set too, so interpolation shows no turn between frames.
        entity.yRotO = pin.yaw();
        entity.yBodyRotO = pin.yaw();
        entity.yHeadRotO = pin.yaw();
    }

    static void forget(UUID id) {
        SOURCE.remove(id);
        PIN.remove(id);
    }
}
