// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.core;

public interface HolderLookup {
    /** The game's registry access handed to saved data; the stand-in's data needs nothing of it. */
    interface Provider {
    }
}
