// Stand-in for com.mojang.brigadier.tree.CommandNode: a literal or argument node with children, requirement and command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final String literal;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private SuggestionProvider<S> suggestions;
    private final List<CommandNode<S>> children = new ArrayList<>();

    /** A literal node has a literal and no type; an argument node has a name and a type. */
    public CommandNode(String name, String literal, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = literal != null ? literal : name;
        this.literal = literal;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }

    public void addChild(CommandNode<S> node) {
        // Replaces a child of the same name, dropping its subtree; Brigadier instead merges the
        // new node's command and children into the existing child.
        children.removeIf(c -> c.name != null && c.name.equals(node.name));
        children.add(node);
    }

    public Collection<CommandNode<S>> getChildren() { return children; }

    public CommandNode<S> getChild(String name) {
        return children.stream().filter(c -> name.equals(c.name)).findFirst().orElse(null);
    }

    public String getName() { return name; }

    public String getLiteral() { return literal; }

    public ArgumentType<?> getType() { return type; }

    public Command<S> getCommand() { return command; }

    public Predicate<S> getRequirement() { return requirement; }

    public boolean canUse(S source) { return requirement.test(source); }

    public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }

    public void setCustomSuggestions(SuggestionProvider<S> suggestions) { this.suggestions = suggestions; }
}
