package com.telrifen.api;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Fired on the logical server when a drinking action grants its recovery.
 */
public final class DrinkRecoveryEvent extends Event {
    private final ServerPlayer player;
    private final UUID recoveryId;

    /**
     * Package-private, so only this package can fire it. DrinkingRuntime posts it after the
     * session is finished, so currentRecoveryId is already null.
     */
    DrinkRecoveryEvent(ServerPlayer player, UUID recoveryId) {
        this.player = player;
        this.recoveryId = recoveryId;
    }

    /**
     * Identity of the drinking action. A later repeat has a new identity.
     */
    public UUID getRecoveryId() {
        return recoveryId;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
