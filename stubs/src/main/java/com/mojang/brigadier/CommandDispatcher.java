// Stand-in for com.mojang.brigadier.CommandDispatcher: a literal/argument tree; executes whitespace-separated words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));

    private final CommandNode<S> root = new CommandNode<>(null, null, null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() { return root; }

    /**
     * Unlike Brigadier, which reads input with a StringReader and leaves a leading slash alone,
     * this stub drops one leading slash and splits on whitespace. As a result, no argument can
     * span several words or be quoted, and redirects and forks are not followed.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String line = input.startsWith("/") ? input.substring(1) : input;
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        for (String word : line.trim().split("\\s+")) {
            if (word.isEmpty()) break;
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getLiteral() != null && child.getLiteral().equals(word) && child.canUse(source)) {
                    next = child;
                    break;
                }
            }
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (child.getType() == null || !child.canUse(source)) continue;
                try {
                    arguments.put(child.getName(), child.getType().parse(word));
                    next = child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) throw failure != null ? failure : UNKNOWN.create();
            node = next;
        }
        if (node == root || node.getCommand() == null) throw INCOMPLETE.create();
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
