package com.telrifen.animation;

import com.telrifen.api.RollRuntime;
import com.google.common.collect.MapMaker;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.HitAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Per-entity attack block windows opened when a roll begins. */
public final class MediumRollAttackGate
{
    /** Game-time window: primary attacks are blocked until {@code end}, secondary ones until {@code secondaryEnd}. */
    private record Window(long start, long end, long secondaryEnd)
    {
    }

    /**
     * Weak keys let a discarded entity drop out without an explicit remove. Guava weak keys
     * compare by identity.
     */
    private static final Map<LivingEntity, Window> WINDOWS = new MapMaker().weakKeys().makeMap();

    private MediumRollAttackGate() {}

    public static void begin(LivingEntity entity)
    {
        begin(entity, RollRuntime.MEDIUM);
    }

    /** Opens both attack windows for the entity using the given roll profile. */
    public static void begin(LivingEntity entity, RollRuntime.Profile timing)
    {
        long now = entity.level().getGameTime();
        // A new roll replaces any open window. For example, at game time 100 with attackTicks 10,
        // primary attacks are blocked for ticks 100 to 109.
        WINDOWS.put(entity, new Window(now, now + timing.attackTicks(), now + timing.secondaryAttackTicks()));
    }

    /** Clears the windows when a non-roll action or hit animation begins. */
    public static void onAnimationBegin(LivingEntity entity, StaticAnimation animation)
    {
        // Starting another roll keeps the window. Only a non-roll action or hit clears it.
        if (!(animation instanceof MediumRollAnimation)
                && (animation instanceof ActionAnimation || animation instanceof HitAnimation))
        {
            WINDOWS.remove(entity);
        }
    }

    /** True while the primary attack window is open. */
    public static boolean blocked(LivingEntity entity)
    {
        return blocked(entity, false);
    }

    /** True while the secondary attack window is open. */
    public static boolean secondaryBlocked(LivingEntity entity)
    {
        return blocked(entity, true);
    }

    private static boolean blocked(LivingEntity entity, boolean secondary)
    {
        if (entity == null) return false;
        Window window = WINDOWS.get(entity);
        if (window == null) return false;

        long now = entity.level().getGameTime();
        // The entry lives until the later of the two ends, so the longer window still applies
        // after the shorter one closes. It is also dropped if the entity is dead or the time is
        // earlier than start.
        if (!entity.isAlive() || now < window.start() || now >= Math.max(window.end(), window.secondaryEnd()))
        {
            WINDOWS.remove(entity);
            return false;
        }
        return now < (secondary ? window.secondaryEnd() : window.end());
    }
}
