// Stand-in for net.minecraft.server.level.ChunkMap: every player in the level watches every entity.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.entity.Entity;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayersWatching(Entity entity) {
        return level.players().stream().filter(p -> p != entity).toList();
    }
}
