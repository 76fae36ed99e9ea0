// Stand-in for Brigadier (com.mojang:brigadier), which no registry here serves: only the members the mod and the launcher call.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    public static CommandSyntaxException at(String message, StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }

    /** The message plus, when the input is known, up to 10 characters before the cursor. */
    @Override
    public String getMessage() {
        if (input == null) {
            return message;
        }
        int end = Math.max(0, Math.min(cursor, input.length()));
        return message + " at position " + cursor + ": "
                + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
    }

}
