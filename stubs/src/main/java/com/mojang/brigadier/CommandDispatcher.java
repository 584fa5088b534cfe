// Stand-in for Brigadier's CommandDispatcher: holds the command trees, runs a typed line for a
// source and lists the completions of a partly typed one. Words are split by single spaces.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(input.split(" ", -1), source, arguments);
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * The completions of input's last word; none where the words before it do not parse.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Brigadier gives a future of suggestions from parse results, not a plain list.
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new HashMap<>();
        List<String> completions = new ArrayList<>();
        try {
            CommandNode<S> node = start == 0 ? root : walk(input.substring(0, start - 1).split(" ", -1), source, arguments);
            if (node != null) {
                node.suggest(new CommandContext<>(source, arguments), input, start, completions);
            }
        } catch (CommandSyntaxException e) {
            completions.clear();
        }
        return completions;
    }

    private CommandNode<S> walk(String[] words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (int i = 0; i < words.length && node != null; i++) {
            node = node.parse(words[i], source, arguments);
        }
        return node;
    }
}
