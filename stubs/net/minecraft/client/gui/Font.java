// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.client.gui;

/** The game's text renderer; the stand-in client draws no glyphs. */
public class Font {
}
