/* Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses input against it, runs the matched command. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Builds the command and adds it under the root (merging with a command of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (no leading '/') and runs the command of the node it ends at; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader reader, S source) throws CommandSyntaxException {
        // Only child nodes are walked; Brigadier also follows a node's redirect, which this parse
        // never does.
        Match<S> match = parse(root, new StringReader(reader), source, new LinkedHashMap<>());
        if (match.error != null) {
            throw match.error;
        }
        Command<S> command = match.node.getCommand();
        if (command == null) {
            throw BuiltInErrors.UNKNOWN_COMMAND.createWithContext(match.reader);
        }
        reader.setCursor(match.reader.getCursor());
        // The context holds only the source and arguments, whereas Brigadier's CommandContext also
        // carries the input, the node path and their ranges.
        return command.run(new CommandContext<>(source, match.arguments));
    }

    /**
     * Tries each visible child at the reader's cursor, literals first. A full parse ending at a node with a command
     * wins at once; otherwise a full parse ending at a node without one, otherwise the error reached furthest.
     */
    private Match<S> parse(CommandNode<S> parent, StringReader reader, S source, Map<String, Object> arguments) {
        Match<S> best = null;
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader r = new StringReader(reader);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            Match<S> match;
            try {
                if (!child.parse(r, args)) {
                    continue;
                }
                if (r.canRead() && r.peek() != ' ') {
                    throw BuiltInErrors.EXPECTED_SEPARATOR.createWithContext(r);
                }
                if (r.canRead()) {
                    r.skip();
                    match = parse(child, r, source, args);
                } else {
                    match = new Match<>(child, args, r, null);
                }
            } catch (CommandSyntaxException e) {
                match = new Match<>(null, null, null, e);
            }
            if (match.error == null && match.node.getCommand() != null) {
                return match;
            }
            best = better(best, match);
        }
        if (best == null) {
            return new Match<>(null, null, null, (parent == root ? BuiltInErrors.UNKNOWN_COMMAND
                    : BuiltInErrors.UNKNOWN_ARGUMENT).createWithContext(reader));
        }
        return best;
    }

    private static <S> Match<S> better(Match<S> a, Match<S> b) {
        if (a == null || (a.error != null && b.error == null)) {
            return b;
        }
        if (a.error != null && b.error.getCursor() > a.error.getCursor()) {
            return b;
        }
        return a;
    }

    private static final class Match<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final StringReader reader;
        final CommandSyntaxException error;

        Match(CommandNode<S> node, Map<String, Object> arguments, StringReader reader, CommandSyntaxException error) {
            this.node = node;
            this.arguments = arguments;
            this.reader = reader;
            this.error = error;
        }
    }
}
