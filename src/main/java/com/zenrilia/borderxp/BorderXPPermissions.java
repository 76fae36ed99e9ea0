/*
 * Defines the mod's boolean permission nodes for NeoForge's permission API and answers permission
 * checks for players and command sources. Each built-in node defaults either to true for everyone
 * or to vanilla operator level 2. Constructing an instance from the config picks the leader node
 * and publishes it through static volatile fields, and the instance's registerNodes listener then
 * registers the nodes. Lookups fall back to the operator check if the permission API throws, and
 * isLeader reuses the configured node only when asked about the same permission string the
 * constructor saw.
 */
package com.zenrilia.borderxp;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

public final class BorderXPPermissions {
    /**
     * Either the built-in LEADER node or a custom node built from the config string; registerNodes
     * compares it to LEADER by identity.
     */
    private final PermissionNode<Boolean> configuredLeaderNode;

    /**
     * Static copies of the latest constructor's leader node and normalized permission string, read
     * by the static isLeader; volatile so checks on other threads see the latest values.
     */
    private static volatile PermissionNode<Boolean> activeLeaderNode;
    private static volatile String activeLeaderPermission = "borderxp.leader";

    /**
     * The default resolver returns true when defaultForEveryone is set, and otherwise only for
     * players with vanilla permission level 2.
     */
    private static PermissionNode<Boolean> node(String path, boolean defaultForEveryone) {
        return new PermissionNode<>(
            "borderxp",
            path,
            PermissionTypes.BOOLEAN,
            (player, uuid, context) -> defaultForEveryone || isVanillaOp(player)
        );
    }

    /**
     * Only HELP and TIMER are open to everyone by default; every other built-in node starts as
     * operator-only.
     */
    public static final PermissionNode<Boolean> HELP = node("help", true);
    public static final PermissionNode<Boolean> STATUS = node("status", false);
    public static final PermissionNode<Boolean> ADMIN = node("admin", false);
    public static final PermissionNode<Boolean> SET = node("set", false);
    public static final PermissionNode<Boolean> SET_SIZE = node("set.size", false);
    public static final PermissionNode<Boolean> SET_MULTIPLIER = node("set.multiplier", false);
    public static final PermissionNode<Boolean> SET_DEATH_RETAIN = node("set.deathretain", false);
    public static final PermissionNode<Boolean> SET_XP_LOSS_ENCHANT = node("set.xplossenchant", false);
    public static final PermissionNode<Boolean> SET_XP_LOSS_ANVIL = node("set.xplossanvil", false);
    public static final PermissionNode<Boolean> SET_XP_FREE_RESET = node("set.xpfreeresetprogress", false);
    public static final PermissionNode<Boolean> CENTER = node("center", false);
    public static final PermissionNode<Boolean> TIMER = node("timer", true);
    public static final PermissionNode<Boolean> RELOAD = node("reload", false);
    public static final PermissionNode<Boolean> SETGLOBAL = node("setglobal", false);
    public static final PermissionNode<Boolean> GLOBALMODE = node("globalmode", false);
    public static final PermissionNode<Boolean> LEADER = node("leader", false);

    public BorderXPPermissions(BorderXPConfig config) {
        // Null or blank falls back to borderxp.leader; anything else is trimmed and lowercased, so
        // " MyPerms.Leader " becomes myperms.leader.
        String configured = config.leaderPermission == null || config.leaderPermission.isBlank()
            ? "borderxp.leader"
            : config.leaderPermission.trim().toLowerCase();
        activeLeaderPermission = configured;
        if (configured.equals("borderxp.leader")) {
            configuredLeaderNode = LEADER;
        } else {
            // A custom node has no default for everyone; its resolver returns true only for
            // operators.
            String[] split = splitPermission(configured);
            configuredLeaderNode = new PermissionNode<>(
                split[0], split[1], PermissionTypes.BOOLEAN,
                (player, uuid, context) -> isVanillaOp(player)
            );
        }
        activeLeaderNode = configuredLeaderNode;
    }

    @SubscribeEvent
    public void registerNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(
            HELP, STATUS, ADMIN, SET, SET_SIZE, SET_MULTIPLIER, SET_DEATH_RETAIN,
            SET_XP_LOSS_ENCHANT, SET_XP_LOSS_ANVIL, SET_XP_FREE_RESET, CENTER, TIMER, RELOAD,
            SETGLOBAL, GLOBALMODE, LEADER
        );
        // The custom node is added only when it differs from LEADER, so the built-in node is not
        // submitted twice.
        if (configuredLeaderNode != LEADER) {
            event.addNodes(configuredLeaderNode);
        }
    }

    /**
     * Sources without an entity pass every check, players pass if they hold ADMIN or the requested
     * node, and any other entity needs vanilla permission level 2.
     */
    public static boolean has(CommandSourceStack source, PermissionNode<Boolean> node) {
        if (source.getEntity() == null) return true;
        if (source.getEntity() instanceof ServerPlayer player) {
            return has(player, ADMIN) || has(player, node);
        }
        return source.hasPermission(2);
    }

    public static boolean has(ServerPlayer player, PermissionNode<Boolean> node) {
        try {
            return PermissionAPI.getPermission(player, node);
        } catch (RuntimeException ignored) {
            // Fall back to the vanilla OP check when the permission API fails.
            return isVanillaOp(player);
        }
    }

    /**
     * Normalizes the argument the same way as the constructor. If it matches the permission the
     * last constructor saw, that node is checked; otherwise borderxp.leader maps to the built-in
     * LEADER node and any other string falls back to the operator check, since no node exists for
     * it.
     */
    public static boolean isLeader(ServerPlayer player, String configuredPermission) {
        String configured = configuredPermission == null || configuredPermission.isBlank()
            ? "borderxp.leader"
            : configuredPermission.trim().toLowerCase();
        PermissionNode<Boolean> node = activeLeaderNode;
        if (node != null && configured.equals(activeLeaderPermission)) {
            return has(player, node);
        }
        return configured.equals("borderxp.leader") ? has(player, LEADER) : isVanillaOp(player);
    }

    /**
     * Splits at the first dot into namespace and path, replacing disallowed characters with
     * underscores: myperms.leader.vip gives myperms and leader.vip. A string with no dot, or with
     * a dot at either end, goes whole under the borderxp namespace, so leader gives borderxp and
     * leader.
     */
    private static String[] splitPermission(String permission) {
        int dot = permission.indexOf('.');
        if (dot <= 0 || dot == permission.length() - 1) {
            return new String[] { "borderxp", permission.replaceAll("[^a-z0-9_.-]", "_") };
        }

        String namespace = permission.substring(0, dot).replaceAll("[^a-z0-9_-]", "_");
        String path = permission.substring(dot + 1).replaceAll("[^a-z0-9_.-]", "_");
        return new String[] { namespace, path };
    }

    /**
     * A null player fails; otherwise level 2 is checked through a command source built for the
     * player.
     */
    private static boolean isVanillaOp(ServerPlayer player) {
        return player != null && player.createCommandSourceStack().hasPermission(2);
    }
}
