// Stand-in for Brigadier (com.mojang:brigadier), which no registry here serves: only the members the mod and the launcher call.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Function;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getString() {
        return string;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isUnquoted(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        return readToken("integer", "Invalid integer '", number(Integer::valueOf));
    }

    public float readFloat() throws CommandSyntaxException {
        return readToken("float", "Invalid float '", number(Float::valueOf));
    }

    public double readDouble() throws CommandSyntaxException {
        return readToken("double", "Invalid double '", number(Double::valueOf));
    }

    public boolean readBoolean() throws CommandSyntaxException {
        // Brigadier's readBoolean also accepts a quoted word; this one does not.
        return readToken("bool", "Invalid bool, expected true or false but found '",
                s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
    }

    private static boolean isUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Rejects tokens Java would parse but that are not plain numbers (NaN, Infinity, 1f, 1e3). */
    private static <T> Function<String, T> number(Function<String, T> parser) {
        // Number readers here take a whole unquoted word and accept a leading +, so 5x is rejected
        // as one token; Brigadier reads only digits, dots and minus signs and stops at the first
        // other character.
        return s -> s.chars().allMatch(c -> c >= '0' && c <= '9' || c == '.' || c == '-' || c == '+')
                ? parser.apply(s) : null;
    }

    /** Reads an unquoted token and parses it; null or NumberFormatException from the parser means invalid. */
    private <T> T readToken(String expected, String invalid, Function<String, T> parser)
            throws CommandSyntaxException {
        int start = cursor;
        String token = readUnquotedString();
        if (token.isEmpty()) {
            throw CommandSyntaxException.at("Expected " + expected, this);
        }
        T value = null;
        try {
            value = parser.apply(token);
        } catch (NumberFormatException ignored) {
            // reported below
        }
        if (value == null) {
            cursor = start;
            throw CommandSyntaxException.at(invalid + token + "'", this);
        }
        return value;
    }
}
