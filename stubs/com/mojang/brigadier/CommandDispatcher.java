// Stand-in for Brigadier (com.mojang:brigadier), which no registry here serves: only the members the mod and the launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private static final String INCORRECT = "Incorrect argument for command";
    private static final String TRAILING = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    /** Adds the command to the root (merging with one of the same name) and returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Unlike Brigadier, which returns the freshly built node, this returns the node held by
        // the root after merging with an existing one of that name.
        return root.getChild(node.getName()) instanceof LiteralCommandNode<S> merged ? merged : node;
    }

    /** Parses the input token by token from the root, then runs the command of the node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            List<CommandNode<S>> usable = new ArrayList<>();
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(source)) {
                    usable.add(child);
                }
            }
            if (node != root) {
                if (usable.isEmpty() || reader.peek() != ' ') {
                    throw CommandSyntaxException.at(TRAILING, reader);
                }
                reader.skip();
            }
            // The first usable child that parses is taken and never revisited, whereas Brigadier
            // tries every matching argument child and keeps the best parse.
            node = next(usable, reader, arguments, node == root);
        }
        if (node.getCommand() == null) {
            throw CommandSyntaxException.at(UNKNOWN, reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /** Picks the child matching the next token: literals first, then arguments in order. */
    private CommandNode<S> next(List<CommandNode<S>> children, StringReader reader, Map<String, Object> arguments,
            boolean first) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (CommandNode<S> child : children) {
            if (child instanceof LiteralCommandNode) {
                try {
                    child.parse(reader);
                    return child;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                }
            }
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : children) {
            if (child instanceof LiteralCommandNode) {
                continue;
            }
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(TRAILING, reader);
                }
                arguments.put(child.getName(), value);
                return child;
            } catch (CommandSyntaxException e) {
                failure = failure == null ? e : failure;
                reader.setCursor(start);
            }
        }
        if (failure != null) {
            throw failure;
        }
        throw CommandSyntaxException.at(first ? UNKNOWN : INCORRECT, reader);
    }
}
