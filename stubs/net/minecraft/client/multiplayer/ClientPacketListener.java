// Stand-in for Minecraft 1.21.1, which no registry here serves: only the members the mod and the launcher call.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

/** The client's connection; in the stand-in, to the server player it plays as. */
public record ClientPacketListener(ServerPlayer player) {
}
