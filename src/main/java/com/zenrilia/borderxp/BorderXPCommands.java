/*
 * Builds the /borderxp Brigadier command tree and turns each subcommand into a call on one shared
 * BorderXPService, then reports the result in chat. Each branch is gated through requires by a
 * BorderXPPermissions node, so a source without the node can neither see nor run it. Under set, a
 * source passes with either the broad SET node or that setting's own node. Handlers return 1 on
 * success and 0 after they have sent a failure, such as a missing player or an unknown dimension.
 * Private helpers resolve the calling player or a dimension id, combine permission checks and send
 * plain feedback, while help and status print lines through LegacyText.
 */
package com.zenrilia.borderxp;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class BorderXPCommands {
    private BorderXPCommands() {
    }

    /**
     * Every handler lambda captures the same service instance, so all subcommands read and change
     * one shared state. The tree takes effect only once register is called on the dispatcher.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, BorderXPService service) {
        // The bare root has no requires, so anyone can run /borderxp and get the help header. Each
        // help line below the header is filtered separately.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("borderxp")
                .executes(ctx -> showHelp(ctx.getSource()))
                .then(Commands.literal("help")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.HELP))
                        .executes(ctx -> showHelp(ctx.getSource())))
                .then(Commands.literal("status")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.STATUS))
                        .executes(ctx -> showStatus(ctx.getSource(), service)))
                .then(Commands.literal("timer")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.TIMER))
                        .executes(ctx -> toggleTimer(ctx.getSource(), service)))
                .then(Commands.literal("reload")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.RELOAD))
                        .executes(ctx -> {
                            // The success message is sent as soon as reload returns. No result
                            // from the reload is checked here.
                            service.reload();
                            success(ctx.getSource(), "BorderXP reloaded.");
                            return 1;
                        }))
                .then(Commands.literal("setglobal")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.SETGLOBAL))
                        .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                .executes(ctx -> setGlobal(ctx, service, 0.0F, false))
                                .then(Commands.argument("progress", FloatArgumentType.floatArg(0.0F, 1.0F))
                                        .executes(ctx -> setGlobal(ctx, service, FloatArgumentType.getFloat(ctx, "progress"), true)))))
                .then(Commands.literal("globalmode")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.GLOBALMODE))
                        .then(modeLiteral("max", service))
                        .then(modeLiteral("avg", service))
                        .then(modeLiteral("sum", service))
                        .then(modeLiteral("leader", service))
                        .then(modeLiteral("manual", service)))
                .then(Commands.literal("capturefrom")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.SETGLOBAL))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    // getPlayer throws a command syntax exception when the
                                    // selector matches no single player, so player is never null
                                    // here.
                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                    service.captureGlobalXp(player);
                                    // The level and progress shown are read from the player after
                                    // captureGlobalXp returns.
                                    success(ctx.getSource(), "Captured global XP from " + player.getGameProfile().getName()
                                            + ": level " + player.experienceLevel + " (progress "
                                            + String.format(Locale.ROOT, "%.3f", player.experienceProgress) + "), mode=manual.");
                                    return 1;
                                })))
                .then(Commands.literal("set")
                        .then(Commands.literal("size")
                                .requires(src -> hasEither(src, BorderXPPermissions.SET, BorderXPPermissions.SET_SIZE))
                                .then(Commands.argument("diameter", DoubleArgumentType.doubleArg(1.0))
                                        .executes(ctx -> {
                                            double value = DoubleArgumentType.getDouble(ctx, "diameter");
                                            service.applyTemporarySize(value);
                                            // Only the message is rounded: 250.6 is shown as
                                            // "Diameter set to 251", while applyTemporarySize
                                            // received 250.6.
                                            success(ctx.getSource(), "Diameter set to " + (int) Math.round(value));
                                            return 1;
                                        })))
                        .then(Commands.literal("multiplier")
                                .requires(src -> hasEither(src, BorderXPPermissions.SET, BorderXPPermissions.SET_MULTIPLIER))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0))
                                        .executes(ctx -> {
                                            double value = DoubleArgumentType.getDouble(ctx, "value");
                                            // The multiplier is written straight into the config
                                            // field and saved to disk. It does not go through a
                                            // service setter. The parser allows zero but no
                                            // negative value.
                                            service.config().multiplier = value;
                                            service.config().save();
                                            success(ctx.getSource(), "Multiplier set to " + value);
                                            return 1;
                                        })))
                        .then(Commands.literal("deathretain")
                                .requires(src -> hasEither(src, BorderXPPermissions.SET, BorderXPPermissions.SET_DEATH_RETAIN))
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                                        .executes(ctx -> {
                                            double value = DoubleArgumentType.getDouble(ctx, "value");
                                            service.setDeathRetainMultiplier(value);
                                            // The message reads the value back from the config
                                            // instead of echoing the argument, so it shows what
                                            // the service stored, formatted to two decimals (0.5
                                            // becomes "0.50").
                                            success(ctx.getSource(), "deathRetainMultiplier set to "
                                                    + String.format(Locale.ROOT, "%.2f", service.config().deathRetainMultiplier));
                                            return 1;
                                        })))
                        .then(Commands.literal("xp-loss-enchant")
                                .requires(src -> hasEither(src, BorderXPPermissions.SET, BorderXPPermissions.SET_XP_LOSS_ENCHANT))
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // BoolArgumentType accepts only the words true and
                                            // false.
                                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                            service.setXpLossEnchant(enabled);
                                            success(ctx.getSource(), "Enchanting XP loss: " + (enabled ? "ON" : "OFF (level cost is free)"));
                                            return 1;
                                        })))
                        .then(Commands.literal("xp-loss-anvil")
                                .requires(src -> hasEither(src, BorderXPPermissions.SET, BorderXPPermissions.SET_XP_LOSS_ANVIL))
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                            service.setXpLossAnvil(enabled);
                                            success(ctx.getSource(), "Anvil XP loss: " + (enabled ? "ON" : "OFF (level cost is free)"));
                                            return 1;
                                        })))
                        .then(Commands.literal("xp-free-spend-reset-progress")
                                .requires(src -> hasEither(src, BorderXPPermissions.SET, BorderXPPermissions.SET_XP_FREE_RESET))
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                            // The message text is the only place here that
                                            // describes what this flag does. The behaviour itself
                                            // is in setXpFreeSpendResetProgress.
                                            service.setXpFreeSpendResetProgress(enabled);
                                            success(ctx.getSource(), "Free XP spending clears the fractional XP bar: " + (enabled ? "ON" : "OFF"));
                                            return 1;
                                        }))))
                .then(Commands.literal("center")
                        .requires(src -> BorderXPPermissions.has(src, BorderXPPermissions.CENTER))
                        .then(Commands.literal("here")
                                .executes(ctx -> {
                                    ServerPlayer player = requirePlayer(ctx.getSource());
                                    if (player == null) {
                                        return 0;
                                    }
                                    // Flooring and then adding 0.5 snaps the center to the middle
                                    // of the block the player stands in. For example, x = -3.2
                                    // floors to -4 and becomes -3.5, and x = 10.9 becomes 10.5.
                                    double x = Math.floor(player.getX()) + 0.5;
                                    double z = Math.floor(player.getZ()) + 0.5;
                                    service.setCustomCenter(player.serverLevel(), x, z);
                                    success(ctx.getSource(), "Border center for dimension '"
                                            + BorderXPService.dimensionId(player.serverLevel()) + "' set to " + x + " / " + z + ".");
                                    return 1;
                                }))
                        .then(Commands.literal("reset")
                                .executes(ctx -> {
                                    ServerPlayer player = requirePlayer(ctx.getSource());
                                    if (player == null) {
                                        return 0;
                                    }
                                    // Without an argument, reset clears only the caller's current
                                    // dimension, so a player is required.
                                    service.resetCustomCenter(player.serverLevel());
                                    success(ctx.getSource(), "Custom center for dimension '"
                                            + BorderXPService.dimensionId(player.serverLevel()) + "' removed (fallback to automatic center).");
                                    return 1;
                                })
                                .then(Commands.literal("all")
                                        .executes(ctx -> {
                                            service.resetAllCustomCenters();
                                            success(ctx.getSource(), "All custom centers cleared.");
                                            return 1;
                                        }))
                                .then(Commands.argument("dimension", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerLevel level = findDimension(ctx.getSource(), StringArgumentType.getString(ctx, "dimension"));
                                            if (level == null) {
                                                return 0;
                                            }
                                            service.resetCustomCenter(level);
                                            success(ctx.getSource(), "Custom center for dimension '"
                                                    + BorderXPService.dimensionId(level) + "' removed (fallback to automatic center).");
                                            return 1;
                                        })))
                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> {
                                            // Without a dimension, the caller's own level is used.
                                            // A console source must use the form with a dimension.
                                            ServerPlayer player = requirePlayer(ctx.getSource());
                                            if (player == null) {
                                                return 0;
                                            }
                                            return setCenter(ctx.getSource(), service,
                                                    player.serverLevel(),
                                                    DoubleArgumentType.getDouble(ctx, "x"),
                                                    DoubleArgumentType.getDouble(ctx, "z"));
                                        })
                                        .then(Commands.argument("dimension", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    ServerLevel level = findDimension(ctx.getSource(), StringArgumentType.getString(ctx, "dimension"));
                                                    if (level == null) {
                                                        return 0;
                                                    }
                                                    return setCenter(ctx.getSource(), service,
                                                            level,
                                                            DoubleArgumentType.getDouble(ctx, "x"),
                                                            DoubleArgumentType.getDouble(ctx, "z"));
                                                })))));

        dispatcher.register(root);
    }

    /**
     * The lambda captures mode, so each literal passes its own fixed string to the service. The
     * same string is echoed in the message.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> modeLiteral(String mode, BorderXPService service) {
        return Commands.literal(mode).executes(ctx -> {
            service.setGlobalMode(mode);
            success(ctx.getSource(), "Global mode set to " + mode + ".");
            return 1;
        });
    }

    /**
     * explicitProgress counts only when hasExplicitProgress is true. This lets a typed progress of
     * 0.0 be told apart from no progress at all. For example, "setglobal 30" while the current
     * progress is 0.42 stores level 30 with progress 0.42, but "setglobal 30 0" stores progress 0.
     */
    private static int setGlobal(CommandContext<CommandSourceStack> ctx, BorderXPService service,
                                 float explicitProgress, boolean hasExplicitProgress) {
        int level = IntegerArgumentType.getInteger(ctx, "level");
        float progress = hasExplicitProgress ? explicitProgress : service.globalXpProgress();
        // The message reports mode=manual whichever mode was active before.
        service.setGlobalXp(level, progress, true);
        success(ctx.getSource(), "Global XP set to level " + level + " (progress "
                + String.format(Locale.ROOT, "%.3f", progress) + "), mode=manual.");
        return 1;
    }

    /**
     * Shared by both explicit-coordinate branches. The only difference between them is how the
     * level is chosen.
     */
    private static int setCenter(CommandSourceStack source, BorderXPService service,
                                 ServerLevel level, double x, double z) {
        service.setCustomCenter(level, x, z);
        success(source, "Border center for dimension '" + BorderXPService.dimensionId(level)
                + "' set to " + x + " / " + z + ".");
        return 1;
    }

    /**
     * The timer is toggled per player, so a non-player source gets a failure and the command
     * returns 0.
     */
    private static int toggleTimer(CommandSourceStack source, BorderXPService service) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }
        // toggleTimer returns the state after toggling, and that state is what the message
        // reports.
        boolean enabled = service.toggleTimer(player);
        success(source, "BorderXP timer: " + (enabled ? "ON" : "OFF"));
        return 1;
    }

    /**
     * The header is always sent. Every other line is checked against the same node as the
     * subcommand it lists, so the help shows only what the caller could actually run. The result
     * is 1 even when no lines follow the header.
     */
    private static int showHelp(CommandSourceStack source) {
        source.sendSystemMessage(LegacyText.parse("&6&lBorderXP &7v" + BorderXPMod.VERSION + " &8- &fCommands"));
        if (BorderXPPermissions.has(source, BorderXPPermissions.HELP)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp help &7- Show this help"));
        }
        if (BorderXPPermissions.has(source, BorderXPPermissions.STATUS)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp status &7- Show mod and group-border status"));
        }
        if (BorderXPPermissions.has(source, BorderXPPermissions.CENTER)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp center here | <x> <z> [dimension] | reset [dimension|all]"));
        }
        // Shown if the caller holds SET or one of the size, multiplier or death-retain nodes.
        if (hasEither(source, BorderXPPermissions.SET, BorderXPPermissions.SET_SIZE)
                || hasEither(source, BorderXPPermissions.SET, BorderXPPermissions.SET_MULTIPLIER)
                || hasEither(source, BorderXPPermissions.SET, BorderXPPermissions.SET_DEATH_RETAIN)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp set size <diameter> &7| &e/borderxp set multiplier <value> &7| &e/borderxp set deathretain <0.0-1.0>"));
        }
        // The XP-loss lines use the same either-node check for the enchant, anvil and free-reset
        // nodes.
        if (hasEither(source, BorderXPPermissions.SET, BorderXPPermissions.SET_XP_LOSS_ENCHANT)
                || hasEither(source, BorderXPPermissions.SET, BorderXPPermissions.SET_XP_LOSS_ANVIL)
                || hasEither(source, BorderXPPermissions.SET, BorderXPPermissions.SET_XP_FREE_RESET)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp set xp-loss-enchant <true|false> &7| &e... xp-loss-anvil <true|false> &7| &e... xp-free-spend-reset-progress <true|false>"));
        }
        if (BorderXPPermissions.has(source, BorderXPPermissions.TIMER)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp timer &7- Toggle the actionbar timer"));
        }
        if (BorderXPPermissions.has(source, BorderXPPermissions.RELOAD)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp reload &7- Reload BorderXP.properties"));
        }
        if (BorderXPPermissions.has(source, BorderXPPermissions.SETGLOBAL)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp setglobal <level> [progress] &7| &e/borderxp capturefrom <player>"));
        }
        if (BorderXPPermissions.has(source, BorderXPPermissions.GLOBALMODE)) {
            source.sendSystemMessage(LegacyText.parse("&e/borderxp globalmode <max|avg|sum|leader|manual>"));
        }
        return 1;
    }

    /**
     * Prints a fixed set of lines: the header, the platform and Java version, group status, the
     * main config values, the state file and timer, and the config path. It needs no player, so
     * console can run it.
     */
    private static int showStatus(CommandSourceStack source, BorderXPService service) {
        BorderXPConfig cfg = service.config();
        source.sendSystemMessage(LegacyText.parse("&6&lBorderXP &7v" + BorderXPMod.VERSION + " &8- &fStatus"));
        // The platform and Minecraft version are fixed text, not values read at runtime.
        source.sendSystemMessage(LegacyText.parse("&7Platform: &fNeoForge / Minecraft 1.21.1 &8| &7Java: &f"
                + System.getProperty("java.version", "unknown")));
        source.sendSystemMessage(LegacyText.parse("&7Players/group: &f" + service.statusLine()));
        source.sendSystemMessage(LegacyText.parse("&7Multiplier: &f" + cfg.multiplier
                + " &8| &7Death retain: &f" + String.format(Locale.ROOT, "%.2f", cfg.deathRetainMultiplier)
                + " &8| &7Center: &f" + cfg.centerMode));
        source.sendSystemMessage(LegacyText.parse("&7XP loss: &fEnchant=" + cfg.xpLossEnchant
                + " &8| &fAnvil=" + cfg.xpLossAnvil
                + " &8| &7Free-spend bar reset: &f" + cfg.xpFreeSpendResetProgress));
        // The world-state path is fixed text. Only the timer seconds come from the service.
        source.sendSystemMessage(LegacyText.parse("&7World state: &fdata/borderxp.dat &8| &7Timer: &f"
                + service.globalTimerSeconds() + "s"));
        source.sendSystemMessage(LegacyText.parse("&7Config: &f" + cfg.file()));
        return 1;
    }

    /**
     * Returns null only after a failure message has been sent. Callers must then return 0 without
     * touching the service.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        source.sendFailure(Component.literal("Only players can use this command without an explicit dimension."));
        return null;
    }

    private static ServerLevel findDimension(CommandSourceStack source, String text) {
        // tryParse returns null for malformed text instead of throwing. An id without a namespace,
        // such as the_nether, resolves under minecraft.
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) {
            source.sendFailure(Component.literal("Invalid dimension id: " + text));
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        // getLevel returns null for a well-formed id that names no loaded dimension. That case
        // gets its own message, separate from a malformed id.
        ServerLevel level = source.getServer().getLevel(key);
        if (level == null) {
            source.sendFailure(Component.literal("Unknown or unloaded dimension: " + text));
        }
        return level;
    }

    /**
     * Passes if the source holds either node. The second node is checked only when the first one
     * is missing.
     */
    private static boolean hasEither(CommandSourceStack source, PermissionNode<Boolean> first,
                                     PermissionNode<Boolean> second) {
        return BorderXPPermissions.has(source, first) || BorderXPPermissions.has(source, second);
    }

    private static void success(CommandSourceStack source, String message) {
        // Passing false means the feedback goes only to the caller and is not broadcast to other
        // operators.
        source.sendSuccess(() -> Component.literal(message), false);
    }
}
