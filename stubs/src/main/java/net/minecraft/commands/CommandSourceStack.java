// Stand-in for net.minecraft.commands.CommandSourceStack: who runs a command (server, level, entity, permission level); keeps its feedback.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permissionLevel;
    private final List<Component> feedback;
    private final List<Component> failures;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel) {
        this(server, level, entity, permissionLevel, new ArrayList<>(), new ArrayList<>());
    }

    /** The server's own source: the overworld, no entity. */
    public CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this(server, server.overworld(), null, permissionLevel);
    }

    private CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permissionLevel,
            List<Component> feedback, List<Component> failures) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
        this.failures = failures;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public MinecraftServer getServer() { return server; }

    public ServerLevel getLevel() { return level; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, this.level, entity, level, feedback, failures);
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, level, entity, permissionLevel, feedback, failures);
    }

    /**
     * Ignores allowLogging and only records the message, unlike Minecraft's, which sends it to the
     * source and, when allowLogging is set, also to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { feedback.add(message.get()); }

    /**
     * Only records the message, unlike Minecraft's, which sends it to the source in red.
     */
    public void sendFailure(Component message) { failures.add(message); }

    /** Stand-in: the success messages this source got, oldest first. */
    public List<Component> getFeedback() { return feedback; }

    /** Stand-in: the failure messages this source got, oldest first. */
    public List<Component> getFailures() { return failures; }
}
