/*
 * Turns a string with legacy two-character formatting codes, introduced by & or the section sign,
 * into a chat Component. parse walks the string once and collects plain text into a chunk. Each
 * recognised code flushes that chunk as a literal styled with the formats active so far, then
 * updates the active list through apply. For example, "&cHi &lthere" yields "Hi " in red and
 * "there" in red and bold.
 */
package com.zenrilia.borderxp;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class LegacyText {
    private LegacyText() {
    }

    public static Component parse(String input) {
        if (input == null || input.isEmpty()) return Component.empty();

        MutableComponent root = Component.empty();
        StringBuilder chunk = new StringBuilder();
        List<ChatFormatting> active = new ArrayList<>();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // A marker that is the last character, or that is followed by a character fromCode
            // does not know (such as "&z"), falls through and is kept as literal text.
            if ((c == '&' || c == '\u00a7') && i + 1 < input.length()) {
                ChatFormatting formatting = fromCode(input.charAt(i + 1));
                if (formatting != null) {
                    flush(root, chunk, active);
                    apply(active, formatting);
                    // Skips the code character, which has already been consumed.
                    i++;
                    continue;
                }
            }
            chunk.append(c);
        }

        flush(root, chunk, active);
        return root;
    }

    private static void flush(MutableComponent root, StringBuilder chunk, List<ChatFormatting> active) {
        // Empty chunks, such as the one between two adjacent codes, add no child component.
        if (chunk.isEmpty()) return;

        // Each part carries its full style list, because the root it is appended to has no style
        // of its own to pass down.
        MutableComponent part = Component.literal(chunk.toString());
        if (!active.isEmpty()) {
            part.withStyle(active.toArray(ChatFormatting[]::new));
        }
        root.append(part);
        chunk.setLength(0);
    }

    private static void apply(List<ChatFormatting> active, ChatFormatting formatting) {
        // RESET empties the list, so the text that follows is unstyled.
        if (formatting == ChatFormatting.RESET) {
            active.clear();
            return;
        }

        // A color code resets any previously active styles, as in legacy formatting
        if (formatting.isColor()) {
            active.clear();
            active.add(formatting);
            return;
        }

        // Non-color formats stack, and duplicates are ignored, so "&l&l" adds BOLD once.
        if (!active.contains(formatting)) active.add(formatting);
    }

    private static ChatFormatting fromCode(char code) {
        // Lower-casing makes the codes case-insensitive, so "&C" and "&c" both mean red.
        switch (Character.toLowerCase(code)) {
            case '0': return ChatFormatting.BLACK;
            case '1': return ChatFormatting.DARK_BLUE;
            case '2': return ChatFormatting.DARK_GREEN;
            case '3': return ChatFormatting.DARK_AQUA;
            case '4': return ChatFormatting.DARK_RED;
            case '5': return ChatFormatting.DARK_PURPLE;
            case '6': return ChatFormatting.GOLD;
            case '7': return ChatFormatting.GRAY;
            case '8': return ChatFormatting.DARK_GRAY;
            case '9': return ChatFormatting.BLUE;
            case 'a': return ChatFormatting.GREEN;
            case 'b': return ChatFormatting.AQUA;
            case 'c': return ChatFormatting.RED;
            case 'd': return ChatFormatting.LIGHT_PURPLE;
            case 'e': return ChatFormatting.YELLOW;
            case 'f': return ChatFormatting.WHITE;
            case 'k': return ChatFormatting.OBFUSCATED;
            case 'l': return ChatFormatting.BOLD;
            case 'm': return ChatFormatting.STRIKETHROUGH;
            case 'n': return ChatFormatting.UNDERLINE;
            case 'o': return ChatFormatting.ITALIC;
            case 'r': return ChatFormatting.RESET;
            default: return null;
        }
    }
}
