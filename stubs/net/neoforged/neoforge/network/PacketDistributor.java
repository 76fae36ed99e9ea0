// Stand-in for NeoForge 21.1, which no registry here serves: only the members the mod and the launcher call.
package net.neoforged.neoforge.network;

import host.Network;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Network.send(false, payload, player);
    }

    /** From the client to the server, as the player that the client is connected as. */
    public static void sendToServer(CustomPacketPayload payload) {
        Network.send(true, payload, Minecraft.getInstance().getConnection().player());
    }
}
