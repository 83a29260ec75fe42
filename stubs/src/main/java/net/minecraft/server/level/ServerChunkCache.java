// Stand-in for net.minecraft.server.level.ServerChunkCache: holds the chunk map; packet broadcasts are dropped.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.chunkMap = new ChunkMap(level);
    }

    public void broadcast(Entity entity, Object packet) {
    }
}
