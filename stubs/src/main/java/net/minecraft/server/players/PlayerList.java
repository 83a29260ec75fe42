// Stand-in for net.minecraft.server.players.PlayerList: the logged-in players; login, logout and respawn.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Returns a copy, so adding to or removing from it leaves the server's list unchanged; the
     * game's PlayerList returns its live list.
     */
    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getScoreboardName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Adds the player to its level and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logout: PlayerLoggedOutEvent, then the player leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.disconnect();
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /** Replaces the player by a fresh one (same name, UUID and id; keeps "PlayerPersisted" and its Epic Fight skills), then PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        boolean death = old.isDeadOrDying();
        players.remove(old);
        old.remove(Entity.RemovalReason.DISCARDED);
        ServerPlayer fresh = new ServerPlayer(old.serverLevel(), old.getScoreboardName());
        fresh.setId(old.getId());
        fresh.setGameMode(old.gameMode());
        old.copyAttachmentsTo(fresh, death);
        CompoundTag kept = old.getPersistentData().getCompound("PlayerPersisted");
        if (!kept.isEmpty()) fresh.getPersistentData().put("PlayerPersisted", kept);
        players.add(fresh);
        fresh.serverLevel().addFreshEntity(fresh);
        // Epic Fight keeps the player's learned and equipped skills.
        var oldPatch = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(old,
                yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class);
        var freshPatch = yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(fresh,
                yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch.class);
        if (oldPatch != null && freshPatch != null) freshPatch.getPlayerSkills().copyFrom(oldPatch.getPlayerSkills());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        return fresh;
    }
}
