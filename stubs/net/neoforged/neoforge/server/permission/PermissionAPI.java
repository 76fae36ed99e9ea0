// Stand-in for NeoForge 21.1, which no registry here serves: only the members the mod and the launcher call.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/** NeoForge's default handler: every registered node answers through its own default resolver. */
public final class PermissionAPI {
    private static Collection<PermissionNode<?>> registeredNodes = Set.of();

    private PermissionAPI() {
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!registeredNodes.contains(node)) {
            throw new IllegalStateException("Attempted to query PermissionNode '" + node.getNodeName() + "' for player '"
                    + player.getGameProfile().getName() + "' but it's not registered");
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    /** Gathers the nodes at server start, as NeoForge does. */
    public static void initializePermissionAPI() {
        registeredNodes = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes();
    }
}
