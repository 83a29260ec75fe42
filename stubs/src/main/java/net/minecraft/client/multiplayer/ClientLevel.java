// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the client's view of the integrated server's level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level server;

    /** Sees the entity table and game time of the given (server) level. */
    public ClientLevel(Level server) {
        super(true, server);
        this.server = server;
    }

    @Override
    public long getGameTime() {
        return this.server.getGameTime();
    }

    /** The server ticks the shared entities; the client level has nothing of its own to tick. */
    @Override
    public void tick() {
    }
}
