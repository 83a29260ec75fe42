package com.telrifen.animation;

/** Timing, direction and packet-encoding constants for rolls. */
public final class MediumRollTiming
{
    public static final float INVULNERABLE_END = 0.45F;

    public static final int ENTRY_TICKS = 2;

    public static final float ENTRY_TRANSITION = 0.1F;

    public static final int ATTACK_TOTAL_TICKS = 16;
    public static final int ACTION_TOTAL_TICKS = 14;
    public static final int MOVEMENT_TOTAL_TICKS = 15;
    public static final int GUARD_TOTAL_TICKS = 17;

    public static final float ATTACK_CANCEL = 0.7F;
    public static final float ACTION_CANCEL = 0.6F;
    public static final float MOVEMENT_CANCEL = 0.65F;
    public static final float GUARD_CANCEL = 0.75F;

    /** Number of ticks from the roll's start during which it is invulnerable. */
    public static final int INVULNERABLE_TICKS = 9;

    public static final int FORWARD = 0, BACKWARD = 1, LEFT = 2, RIGHT = 3;

    /** Upper-bit marker of an encoded direction word; the low two bits hold the direction. */
    public static final int PACKET_MARKER = 0x424B5200;

    private MediumRollTiming() {}

    /** True while the roll started at {@code beginTick} is still invulnerable. */
    public static boolean invulnerable(long beginTick, long currentTick)
    {
        // The window is INVULNERABLE_TICKS long. A roll begun at tick 100 is invulnerable for
        // ticks 100 to 108, and a tick before beginTick never counts.
        return currentTick >= beginTick && currentTick - beginTick < INVULNERABLE_TICKS;
    }

    /** Maps a vertical and horizontal input to a roll direction; pure sideways input picks a side clip. */
    public static int direction(int modelZ, int modelX)
    {
        // Positive X means LEFT. Diagonal input takes the forward or backward clip.
        if (modelZ == 0 && modelX != 0)
            return modelX > 0 ? LEFT : RIGHT;
        return modelZ < 0 ? BACKWARD : FORWARD;
    }

    /** Offsets the stock yaw by 90 degrees for side rolls. */
    public static float modelYaw(int direction, float stockYaw)
    {
        // Forward and backward rolls keep the stock yaw unchanged.
        return stockYaw + (direction == LEFT ? 90.0F : direction == RIGHT ? -90.0F : 0.0F);
    }

    public static int decode(int value, int fallback)
    {
        // The low two bits are masked off before the marker is compared. PACKET_MARKER | 2 decodes
        // to LEFT, and any other upper bits return the fallback.
        return (value & ~3) == PACKET_MARKER ? value & 3 : fallback;
    }
}
