// Stand-in for net.minecraft.server.level.ServerLevel: the server's level; its tick is a server tick.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(e -> (ServerPlayer) e).toList();
    }

    /** Adds the entity; every player starts tracking every entity (PlayerEvent.StartTracking). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        for (ServerPlayer player : players()) {
            if (player != entity) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
        }
        if (entity instanceof ServerPlayer player) {
            for (Entity other : getAllEntities()) {
                if (other != player && !other.isRemoved()) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            }
        }
        return true;
    }

    /** A full server tick (ServerTickEvent.Pre, due TickTasks, this level's time and entities, ServerTickEvent.Post). */
    @Override
    public void tick() {
        server.tickServer();
    }

    /** The level's own part of a server tick: game time and entities. */
    public void tickLevel() {
        super.tick();
    }

    /**
     * Sends a particle burst to the client: when the client has a level (Minecraft.getInstance().level), its
     * particle engine makes count particles, spread by (dx, dy, dz) and moving at up to speed.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (client.level != null) {
            java.util.Random random = new java.util.Random();
            for (int i = 0; i < count; i++) {
                client.particleEngine.createParticle(particle.getType(), particle,
                        x + random.nextGaussian() * dx, y + random.nextGaussian() * dy, z + random.nextGaussian() * dz,
                        random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
            }
        }
        return count;
    }
}
