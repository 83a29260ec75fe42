// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; teleport moves the player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    /** Every payload channel is open on the stand-in's loopback connection. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return true;
    }
}
