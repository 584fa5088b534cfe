// Stand-in for Brigadier's CommandNode: a literal or an argument of a command tree, with its
// requirement, command, suggestions and children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /**
     * type is null for a literal, whose name is the word it matches.
     */
    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.suggestions = suggestions;
    }

    public void addChild(CommandNode<S> node) {
        // Replaces a same-named child outright; Brigadier instead merges the new node's children
        // and command into the existing child.
        children.put(node.name, node);
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * The child that word leads to for source, a literal before an argument, with the argument's
     * value put in arguments; null when none does. A child whose requirement fails is as if absent.
     */
    public CommandNode<S> parse(String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        for (CommandNode<S> child : children.values()) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(source)) {
                return child;
            }
        }
        // Only the first usable argument child is tried; Brigadier tries every argument child.
        for (CommandNode<S> child : children.values()) {
            if (child.type != null && child.requirement.test(source)) {
                arguments.put(child.name, child.type.parse(word));
                return child;
            }
        }
        return null;
    }

    /**
     * Adds the completions that the children usable by the source offer for the word at start of
     * input.
     */
    public void suggest(CommandContext<S> context, String input, int start, List<String> completions)
            throws CommandSyntaxException {
        String remaining = input.substring(start).toLowerCase();
        for (CommandNode<S> child : children.values()) {
            if (!child.requirement.test(context.getSource())) {
                continue;
            }
            if (child.type == null && child.name.startsWith(remaining)) {
                completions.add(child.name);
            } else if (child.suggestions != null) {
                completions.addAll(child.suggestions.getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            }
        }
    }
}
