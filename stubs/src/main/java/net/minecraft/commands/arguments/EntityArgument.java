// Stand-in for net.minecraft.commands.arguments.EntityArgument: targets by name, UUID, @s, @a, @e or @e[type=id].
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(Component.literal("No entity was found"));
    private static final SimpleCommandExceptionType BAD_SELECTOR = new SimpleCommandExceptionType(Component.literal("Unknown selector type"));
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 4096, 3.0E7);

    private EntityArgument() {}

    public static EntityArgument entities() { return new EntityArgument(); }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // Accepts only @s, @a, @e and @e[type=id], unlike Minecraft's, which also takes @p, @r and
        // selector arguments and parses to an EntitySelector rather than the raw word.
        if (word.startsWith("@") && !word.matches("@[esa]|@e\\[type=[a-z0-9_.:/-]+]")) throw BAD_SELECTOR.create();
        return word;
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Searches only the source's level, unlike Minecraft's, where @a and @e cover every level.
        ServerLevel level = source.getLevel();
        List<Entity> all = level.getEntitiesOfClass(Entity.class, EVERYWHERE, e -> !e.isRemoved());
        List<Entity> found = new ArrayList<>();
        if (selector.equals("@s")) {
            if (source.getEntity() != null) found.add(source.getEntity());
        } else if (selector.equals("@a")) {
            found.addAll(level.players());
        } else if (selector.startsWith("@e")) {
            String type = selector.length() > 2 ? selector.substring(8, selector.length() - 1) : null;
            for (Entity e : all) {
                if (e.isAlive() && (type == null || BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()
                        .equals(type.contains(":") ? type : "minecraft:" + type))) found.add(e);
            }
        } else {
            UUID uuid = parseUuid(selector);
            for (Entity e : all) {
                if (uuid != null ? e.getUUID().equals(uuid) : selector.equals(e.getScoreboardName())) found.add(e);
            }
        }
        if (found.isEmpty()) throw NO_ENTITIES.create();
        return found;
    }

    private static UUID parseUuid(String text) {
        try {
            return text.length() == 36 ? UUID.fromString(text) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
