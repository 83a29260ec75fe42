// Stand-in for net.minecraft.server.level.ServerPlayer: a server-side player with a connection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    /** Messages shown to this player (displayClientMessage). */
    public final List<Component> messages = new ArrayList<>();
    private boolean disconnected;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.connection = new ServerGamePacketListenerImpl(level.getServer(), this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return serverLevel().getServer(); }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }
    public boolean canHarmPlayer(Player other) { return getServer().isPvpAllowed(); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    /** Travels to another dimension; the stand-in has one level, so the player stays in it. Posts PlayerChangedDimensionEvent. */
    public void changeDimension(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> to) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent
                .PlayerChangedDimensionEvent(this, net.minecraft.world.level.Level.OVERWORLD, to));
    }
}
