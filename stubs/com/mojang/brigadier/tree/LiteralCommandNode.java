// Stand-in for Brigadier (com.mojang:brigadier), which no registry here serves: only the members the mod and the launcher call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    public String getLiteral() {
        return getName();
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        String input = reader.getString();
        int end = reader.getCursor() + getLiteral().length();
        if (input.startsWith(getLiteral(), reader.getCursor())
                && (end == input.length() || input.charAt(end) == ' ')) {
            reader.setCursor(end);
            return null;
        }
        // A literal that does not match throws "Unknown command" here, whereas Brigadier's literal
        // node throws its "Expected literal" error naming the literal.
        throw CommandSyntaxException.at("Unknown command", reader);
    }
}
