// Stand-in for Brigadier (com.mojang:brigadier), which no registry here serves: only the members the mod and the launcher call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Shared range check for the number argument types. */
final class Bounds {
    private Bounds() {
    }

    static <T extends Comparable<T>> T check(String kind, T value, T min, T max, StringReader reader, int start)
            throws CommandSyntaxException {
        String problem = value.compareTo(min) < 0 ? "less than " + min
                : value.compareTo(max) > 0 ? "more than " + max : null;
        if (problem == null) {
            return value;
        }
        reader.setCursor(start);
        throw CommandSyntaxException.at(kind + " must not be " + problem + ", found " + value, reader);
    }
}
