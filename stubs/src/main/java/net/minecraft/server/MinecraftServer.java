// Stand-in for net.minecraft.server.MinecraftServer: one overworld, a player list, tick tasks and the server tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;
    private boolean pvp = true;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
        this.playerList = new PlayerList(this);
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public boolean isPvpAllowed() { return pvp; }
    public void setPvpAllowed(boolean pvp) { this.pvp = pvp; }

    /** Queues a task; it runs at the start of the first server tick whose count reaches its tick. */
    public synchronized void tell(TickTask task) { tasks.add(task); }

    /** Adds the player to the overworld and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) { playerList.placeNewPlayer(player); }

    /** One server tick: ServerTickEvent.Pre, due tasks, each level (time and entities), ServerTickEvent.Post. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        runDueTasks();
        overworld.tickLevel();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void runDueTasks() {
        List<TickTask> due = new ArrayList<>();
        synchronized (this) {
            tasks.removeIf(t -> t.getTick() <= tickCount && due.add(t));
        }
        due.forEach(TickTask::run);
    }
}
