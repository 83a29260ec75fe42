package com.telrifen.compat.parcool;

import com.alrex.parcool.api.unstable.action.ParCoolActionEvent;
import com.alrex.parcool.common.action.impl.Dodge;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Links ParCool's stamina use to the Epic Fight player's stamina pool and
 * decides when that link is active.
 */
public final class ParCoolStaminaBridge {

    private static Boolean epicParcoolPresent;

    private ParCoolStaminaBridge() {}

    /**
     * Whether the automatic ParCool stamina bridge is active for {@code player}.
     *
     * <p>The bridge is off when ParCool is absent or the opt-out config is set,
     * and for the local player while EPGPC is installed and redirects stamina
     * to the paraglider.</p>
     */
    public static boolean linkActiveFor(Player player) {
        if (!ParCoolCompat.configEnabled()) return false;
        // Only the local player is exempted; other players keep the link even while EPGPC
        // redirects stamina.
        if (player != null && player.isLocalPlayer()
                && ParCoolCompat.epgpcInstalled()
                && !ParCoolCompat.epgpcRedirectDormant()) return false;
        return true;
    }

    /**
     * Whether the Epic Fight ParCool add-on is loaded; cached after the first check.
     */
    private static boolean epicParcoolLoaded() {
        if (epicParcoolPresent == null) {
            // Cached after the first check; a missing ModList caches false.
            epicParcoolPresent = ModList.get() != null
                    && ModList.get().isLoaded("epicparcool");
        }
        return epicParcoolPresent;
    }

    // ========= own-action skip window =========

    /**
     * Game time of the tick in which a dodge started in Epic Fight mode; stamina
     * use in that same tick is skipped once.
     */
    private static long skipConsumeAtTick = Long.MIN_VALUE;

    /** Consume the one-shot arm; returns true if this tick had an own-action start. */
    static boolean consumeSkipped(Player player) {
        // Matches only the exact tick the dodge started. Long.MIN_VALUE means disarmed and never
        // equals a real game time.
        if (player.level().getGameTime() != skipConsumeAtTick) return false;
        // Disarm so only the first stamina use in that tick is skipped; later ones are charged.
        skipConsumeAtTick = Long.MIN_VALUE;
        return true;
    }

    /**
     * Arms the one-shot skip when the local player starts a ParCool dodge in
     * Epic Fight mode while the Epic Fight ParCool add-on is loaded, so that
     * dodge's stamina is not charged a second time. The event itself is never
     * cancelled.
     */
    @SubscribeEvent
    public static void onParCoolActionStart(ParCoolActionEvent.StartEvent event) {
        if (!epicParcoolLoaded()) return;
        // instanceof, so subclasses of Dodge also arm the skip.
        if (!(event.getAction() instanceof Dodge)) return;
        Player player = event.getPlayer();
        if (player != null && player.isLocalPlayer()) {
            PlayerPatch<?> patch = EpicFightStaminaHandler.patch(player);
            if (patch != null && patch.isEpicFightMode()) {
                // One static slot serves the single local player; a new dodge overwrites an
                // unconsumed arm.
                skipConsumeAtTick = player.level().getGameTime();
            }
        }
    }
}
