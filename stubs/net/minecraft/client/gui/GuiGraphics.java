// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Keeps the texts and fills drawn in one frame, so that the launcher can print them. */
public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add("(fill " + minX + "," + minY + " to " + maxX + "," + maxY + ")");
    }

    public int drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
        return 0;
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text.getString());
        return 0;
    }

    public List<String> drawn() {
        return drawn;
    }
}
