package com.telrifen.client;

import com.telrifen.network.StanceSyncPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Client-side mirror of each entity's poise/stance state, fed by
 * {@link StanceSyncPacket} updates. The nameplate bar reads from here.
 *
 * <p>Entries are timestamped with the client tick they arrived on and expire if they
 * have not been refreshed recently, so an entity that stops being updated cannot
 * linger forever. A periodic sweep drains stale entries that are no longer looked up.
 */
@EventBusSubscriber(modid = "epicfight_poise", value = Dist.CLIENT)
public final class ClientStanceData {

    /**
     * Static holder only; every member is static.
     */
    private ClientStanceData() {}

    /**
     * @param current  stance remaining
     * @param max      stance capacity
     * @param broken   stance is broken; bar renders in the broken colour
     * @param resisted stance is resisted; bar renders in the resist colour
     * @param receivedAt client tick the update arrived on, used for expiry
     */
    public record Entry(float current, float max, boolean broken, boolean resisted, int receivedAt) {
        /** Fill fraction for the bar, clamped to [0, 1]. */
        public float fraction() {
            // Guards the division, since a zero capacity would give NaN or infinity. The record is
            // public, so this holds even though accept never stores such an entry.
            if (max <= 0f) return 0f;
            // Example: current 15, max 10 gives 1.5, clamped to 1; current -2 gives a negative
            // value, clamped to 0.
            return Math.min(1f, Math.max(0f, current / max));
        }
    }

    /** Ticks after the last refresh before an entry is considered stale. */
    private static final int TTL_TICKS = 60;

    /** How often the sweep drains stale entries. */
    private static final int SWEEP_INTERVAL_TICKS = 40;

    /**
     * Keyed by client entity id. Concurrent so that lookups, updates and the sweep can each remove
     * entries without external locking.
     */
    private static final Map<Integer, Entry> ENTRIES = new ConcurrentHashMap<>();

    /**
     * Never reset. The subtraction in the expiry checks still gives the right gap after int
     * wraparound.
     */
    private static int clientTicks;

    /** Applies an incoming sync update. A {@code max <= 0} packet removes the entity. */
    public static void accept(StanceSyncPacket packet) {
        // A non-positive capacity is the removal signal, so a stored entry always has max above 0.
        if (packet.max() <= 0f) {
            ENTRIES.remove(packet.entityId());
        } else {
            ENTRIES.put(packet.entityId(), new Entry(
                    packet.current(), packet.max(), packet.broken(), packet.resisted(), clientTicks));
        }
    }

    /** @return the current entry for an entity, or {@code null} if none is tracked or it has expired. */
    public static Entry get(int entityId) {
        Entry entry = ENTRIES.get(entityId);
        if (entry == null) return null;
        // Strictly greater: an entry received on tick 100 is still returned on tick 160 and
        // expires on tick 161.
        if (clientTicks - entry.receivedAt() > TTL_TICKS) {
            // Lookup evicts lazily; the sweep handles entries that are never looked up.
            ENTRIES.remove(entityId);
            return null;
        }
        return entry;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        clientTicks++;
        // The sweep runs every 40 ticks, so an unread stale entry can outlive its TTL by up to 40
        // more ticks.
        if (clientTicks % SWEEP_INTERVAL_TICKS == 0 && !ENTRIES.isEmpty()) {
            ENTRIES.entrySet().removeIf(e -> clientTicks - e.getValue().receivedAt() > TTL_TICKS);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Integrated-server levels fire this too; ignore them, since keys are client entity ids.
        if (!event.getLevel().isClientSide) return;
        ENTRIES.remove(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Entity ids are per level, so leftover entries could later match unrelated entities.
        if (event.getLevel().isClientSide()) ENTRIES.clear();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drop everything on disconnect so no state carries into the next session.
        ENTRIES.clear();
    }
}
