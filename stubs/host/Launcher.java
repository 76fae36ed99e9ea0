// Part of the stand-in host: does what NeoForge and the game do to load and run the mod, with a console.
package host;

import com.mojang.authlib.GameProfile;
import com.zenrilia.borderxp.BorderXPClientMod;
import com.zenrilia.borderxp.BorderXPMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Loads the mod as NeoForge would, starts a server with an overworld, a nether and an end in
 * ./world that ticks 20 times a second, and reads console lines from standard input until "stop"
 * or the end of input. Each line runs on the server thread. README.md lists the lines.
 */
public final class Launcher {
    private final MinecraftServer server;
    private final ModContainer container;
    private final List<ServerPlayer> openMenus = new ArrayList<>();
    private volatile boolean running = true;

    private Launcher(MinecraftServer server, ModContainer container) {
        this.server = server;
        this.container = container;
    }

    /** One line of what the game shows; each is printed whole. */
    public static void show(String line) {
        synchronized (System.out) {
            System.out.println(line);
        }
    }

    public static void main(String[] args) throws Exception {
        ModContainer container = new ModContainer(readModInfo());
        IEventBus modBus = BusBuilder.builder().build();
        new BorderXPMod(modBus, container);
        new BorderXPClientMod(container);
        modBus.post(new RegisterPayloadHandlersEvent());

        MinecraftServer server = new MinecraftServer(Path.of("world"));
        PermissionAPI.initializePermissionAPI();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        show("[server] started BorderXP " + BorderXPMod.VERSION);

        Launcher launcher = new Launcher(server, container);
        Thread serverThread = new Thread(launcher::runServer, "Server thread");
        serverThread.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            launcher.console(line.trim());
        }
        launcher.onServerThread(() -> {
            NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
            try {
                server.saveEverything();
            } catch (IOException exception) {
                show("[server] saving failed: " + exception);
            }
        });
        launcher.running = false;
        serverThread.join();
        show("[server] stopped");
        System.exit(0);
    }

    /** The mod's id and version from its neoforge.mods.toml, which the build fills in. */
    private static IModInfo readModInfo() throws IOException {
        String toml;
        try (InputStream in = Launcher.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String modId = tomlValue(toml, "modId");
        ArtifactVersion version = new DefaultArtifactVersion(tomlValue(toml, "version"));
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public ArtifactVersion getVersion() {
                return version;
            }
        };
    }

    private static String tomlValue(String toml, String key) {
        Matcher matcher = Pattern.compile("(?m)^" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) throw new IllegalStateException("neoforge.mods.toml has no " + key);
        return matcher.group(1);
    }

    private void runServer() {
        long next = System.nanoTime();
        while (running) {
            server.runAllTasks();
            server.tickServer();
            afterTick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0L) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException exception) {
                    return;
                }
            }
        }
        server.runAllTasks();
    }

    /** Menus opened by enchant and anvil close after one tick; the dead respawn; payloads arrive. */
    private void afterTick() {
        // Menus opened by spend fall back to the inventory after one tick, whereas the game keeps
        // an enchanting table or anvil menu open until the player closes it.
        for (ServerPlayer player : openMenus) {
            player.containerMenu = player.inventoryMenu;
        }
        openMenus.clear();
        // A dead player is respawned on the next tick without being asked, whereas the game waits
        // for the client to request the respawn.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isDeadOrDying()) server.getPlayerList().respawn(player, false);
        }
        Network.flush();
    }

    private void onServerThread(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        server.execute(() -> {
            try {
                task.run();
                Network.flush();
                done.complete(null);
            } catch (RuntimeException exception) {
                done.completeExceptionally(exception);
            }
        });
        try {
            done.join();
        } catch (RuntimeException exception) {
            show("[launcher] " + exception.getCause());
        }
    }

    private void console(String line) throws InterruptedException {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] words = line.split("\\s+");
        if (words[0].equals("wait")) {
            int until = server.getTickCount() + (int) Math.round(Double.parseDouble(words[1]) * 20.0D);
            while (server.getTickCount() < until) {
                Thread.sleep(5L);
            }
            return;
        }
        onServerThread(() -> {
            try {
                run(line, words);
            } catch (RuntimeException exception) {
                show("[launcher] cannot run '" + line + "': " + exception.getMessage());
            }
        });
    }

    private void run(String line, String[] words) {
        PlayerList players = server.getPlayerList();
        Matcher asPlayer = Pattern.compile("^(\\w+):\\s*(.*)$").matcher(line);
        if (asPlayer.matches()) {
            server.getCommands().performPrefixedCommand(online(asPlayer.group(1)).createCommandSourceStack(), asPlayer.group(2));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                if (players.getPlayerByName(words[1]) != null) throw new IllegalArgumentException(words[1] + " is online already");
                players.placeNewPlayer(players.spawn(profile(words[1])));
            }
            case "leave" -> players.remove(online(words[1]));
            case "op" -> {
                players.op(profile(words[1]));
                show("[server] Made " + words[1] + " a server operator");
            }
            case "deop" -> {
                players.deop(profile(words[1]));
                show("[server] Made " + words[1] + " no longer a server operator");
            }
            case "xp" -> {
                online(words[1]).giveExperiencePoints(Integer.parseInt(words[2]));
                info(online(words[1]));
            }
            case "enchant", "anvil" -> spend(online(words[1]), words[0].equals("enchant"), Integer.parseInt(words[2]));
            case "tp" -> {
                ServerPlayer player = online(words[1]);
                ServerLevel level = words.length > 4
                        ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse(words[4])))
                        : player.serverLevel();
                if (level == null) throw new IllegalArgumentException("no dimension " + words[4]);
                // Unlike the game's /tp, which takes x, y and z, this line takes only x and z and
                // places the player at height 64 with yaw and pitch 0.
                player.teleportTo(level, Double.parseDouble(words[2]), 64.0D, Double.parseDouble(words[3]), 0.0F, 0.0F);
                info(player);
            }
            case "kill" -> {
                ServerPlayer player = online(words[1]);
                player.setHealth(0.0F);
                show("[server] " + words[1] + " died");
                // The respawn comes at once, not on the client's request as in the game.
                players.respawn(player, false);
            }
            case "info" -> info(online(words[1]));
            case "gui" -> {
                Minecraft.getInstance().setConnection(words.length > 1 ? new ClientPacketListener(online(words[1])) : null);
                IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
                Minecraft.getInstance().setScreen(factory.createScreen(container, new Screen(Component.literal("Mods"))));
                printScreen();
            }
            case "click" -> {
                widget(words[1]).onClick(0.0D, 0.0D);
                printScreen();
            }
            case "type" -> {
                if (!(widget(words[1]) instanceof EditBox box)) throw new IllegalArgumentException("widget " + words[1] + " is no edit box");
                box.insertText(line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                printScreen();
            }
            default -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
    }

    /** Levels spent at an enchanting table or an anvil, that menu open as the game has it. */
    private void spend(ServerPlayer player, boolean enchanting, int levels) {
        if (player.experienceLevel < levels) throw new IllegalArgumentException(player.getGameProfile().getName() + " has too few levels");
        // Only the levels are taken and the menu opened, and no item is enchanted or repaired; the
        // full count is charged at either block, whereas the game's enchanting table charges at
        // most three levels.
        player.containerMenu = enchanting ? new EnchantmentMenu() : new AnvilMenu();
        player.giveExperienceLevels(-levels);
        openMenus.add(player);
        show("[server] " + player.getGameProfile().getName() + " spends " + levels + " levels at " + (enchanting ? "an enchanting table" : "an anvil"));
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Offline-mode profiles, whose UUID follows from the name. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static void info(ServerPlayer player) {
        long total = Math.round(player.experienceProgress * player.getXpNeededForNextLevel());
        for (int level = 0; level < player.experienceLevel; level++) {
            total += level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
        }
        show(String.format(Locale.ROOT, "[info] %s: level %d, progress %.3f, total XP %d, health %.1f, at %.2f / %.2f in %s",
                player.getGameProfile().getName(), player.experienceLevel, player.experienceProgress, total, player.getHealth(),
                player.getX(), player.getZ(), player.serverLevel().dimension().location()));
    }

    private AbstractWidget widget(String number) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen.children().get(Integer.parseInt(number));
    }

    /** The open screen: the texts it draws, then its widgets by number. */
    private void printScreen() {
        Network.flush();
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            show("[screen] none");
            return;
        }
        show("[screen] " + screen.getTitle().getString());
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        for (String text : graphics.drawn()) {
            show("[screen]   " + text);
        }
        List<AbstractWidget> widgets = screen.children();
        for (int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            String state = widget.active ? "" : " (inactive)";
            if (widget instanceof EditBox box) {
                state = " = \"" + box.getValue() + "\"" + (box.isEditable() ? "" : " (read-only)");
            }
            show("[screen]   [" + i + "] " + widget.getMessage().getString() + state);
        }
    }
}
