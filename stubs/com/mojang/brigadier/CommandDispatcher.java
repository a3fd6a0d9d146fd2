// Stand-in for Brigadier's CommandDispatcher (Brigadier is not served here): holds the registered
// command trees and runs a typed line through them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Walks the line word by word through the nodes the source may use (a literal matches its own
     * word, an argument takes what its type takes) and runs the command of the node it ends on.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            ArgumentBuilder<S> next = null;
            // The first matching child wins, with no backtracking. Brigadier tries every child and
            // keeps the best parse.
            for (ArgumentBuilder<S> child : node.children) {
                if (!child.requirement.test(source)) continue;
                String part = child.type == null ? rest.split(" ", 2)[0] : child.type.take(rest);
                if (child.type == null ? part.equals(child.name) : !part.isEmpty()) {
                    if (child.type != null) arguments.put(child.name, part);
                    next = child;
                    rest = rest.substring(part.length()).trim();
                    break;
                }
            }
            if (next == null) break;
            node = next;
        }
        if (!rest.isEmpty() || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
