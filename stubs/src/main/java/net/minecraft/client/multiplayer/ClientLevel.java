// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the client's view of the integrated server's level.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class ClientLevel extends Level {
    private final Level server;
    /** The client's own entity objects (its local player), found before the shared ones with the same id. */
    private final Map<Integer, Entity> own = new HashMap<>();

    /** Sees the entity table and game time of the given (server) level. */
    public ClientLevel(Level server) {
        super(true, server);
        this.server = server;
    }

    @Override
    public long getGameTime() {
        return this.server.getGameTime();
    }

    /** Adds a client-side entity object (e.g. the local player, with its server player's id) and attaches its patch. */
    public void addEntity(Entity entity) {
        entity.setLevel(this);
        own.put(entity.getId(), entity);
        EpicFightCapabilities.attach(entity);
    }

    @Override
    public Entity getEntity(int id) {
        Entity entity = own.get(id);
        return entity != null ? entity : super.getEntity(id);
    }

    /** The server ticks the shared entities; the client level has nothing of its own to tick. */
    @Override
    public void tick() {
    }
}
