/*
 * Periodically asks Modrinth's public version API for the newest listed release of this mod and
 * tells players holding ADMIN when it is newer than the running mod. A daemon single-thread
 * scheduler is created when the server starts and shut down when it stops. Each run goes through
 * checkSafely, which skips disabled or overlapping checks; checkNow then fetches the list, picks
 * the best release and stores it in availableUpdate. Admins who log in read that stored result,
 * and each newly found version is also broadcast once to online admins on the server thread.
 */
package com.zenrilia.borderxp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

public final class BorderXPUpdateChecker {
    public static final String CURSEFORGE_URL = "https://www.curseforge.com/minecraft/mc-mods/borderxp";
    public static final String MODRINTH_URL = "https://modrinth.com/mod/borderxp2";

    private static final String MINECRAFT_VERSION = "1.21.1";
    private static final String MODRINTH_PROJECT = "borderxp2";
    private static final long CHECK_INTERVAL_HOURS = 6;
    private static final long INITIAL_DELAY_SECONDS = 20;
    /**
     * The query parameters restrict results to the neoforge loader and MINECRAFT_VERSION and leave
     * out changelogs.
     */
    private static final URI VERSION_API = URI.create(
        "https://api.modrinth.com/v2/project/" + MODRINTH_PROJECT + "/version"
            + "?loaders=%5B%22neoforge%22%5D&game_versions=%5B%22" + MINECRAFT_VERSION + "%22%5D"
            + "&include_changelog=false"
    );

    private final BorderXPConfig config;
    private final HttpClient httpClient;
    /**
     * Prevents overlapping checks; checkSafely sets it with compareAndSet and clears it in its
     * finally block.
     */
    private final AtomicBoolean requestRunning = new AtomicBoolean(false);

    /**
     * Replaced on server start and nulled on stop, so a later start in the same JVM builds a fresh
     * scheduler and task.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduledTask;
    private volatile MinecraftServer server;
    /**
     * The latest release newer than the running mod, or null; written by the checker thread and
     * read on login.
     */
    private volatile UpdateInfo availableUpdate;
    /**
     * The last version broadcast to online admins, so each new version is announced once for the
     * life of this instance rather than on every run; login notices are not limited by it.
     */
    private volatile String announcedVersion = "";
    /**
     * Keeps the 404 message to one log line until a 200 response resets it.
     */
    private volatile boolean projectUnavailableLogged = false;

    public BorderXPUpdateChecker(BorderXPConfig config) {
        this.config = config;
        this.httpClient = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        this.server = event.getServer();
        // The thread is a daemon, so a lingering check cannot keep the JVM alive.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "BorderXP-UpdateChecker");
                thread.setDaemon(true);
                return thread;
            });
        }

        if (scheduledTask == null || scheduledTask.isCancelled()) {
            // With a fixed delay, the next check starts 21600 seconds (6 hours) after the previous
            // one finishes, so slow requests never overlap; the first check waits 20 seconds.
            scheduledTask = scheduler.scheduleWithFixedDelay(
                this::checkSafely,
                INITIAL_DELAY_SECONDS,
                TimeUnit.HOURS.toSeconds(CHECK_INTERVAL_HOURS),
                TimeUnit.SECONDS
            );
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        ScheduledFuture<?> task = scheduledTask;
        if (task != null) {
            // cancel(false) stops future runs without interrupting a running one; shutdownNow
            // below then interrupts any check in progress, and checkSafely restores the interrupt
            // flag.
            task.cancel(false);
        }
        scheduledTask = null;
        // Clearing server makes any later run return early and skips the broadcast in checkNow.
        server = null;
        ScheduledExecutorService currentScheduler = scheduler;
        if (currentScheduler != null) {
            currentScheduler.shutdownNow();
        }
        scheduler = null;
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The volatile field is read once, so the null check and the notice use the same value.
        UpdateInfo update = availableUpdate;
        if (!config.updateCheckerEnabled || update == null || !isAdmin(player)) return;
        notifyPlayer(player, update);
    }

    private void checkSafely() {
        // The config flag is read on every run, so turning it off stops checks without cancelling
        // the scheduler.
        if (!config.updateCheckerEnabled || server == null) return;
        if (!requestRunning.compareAndSet(false, true)) return;
        try {
            checkNow();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        } catch (Exception exception) {
            // Network and parse failures are logged only at debug level; the next scheduled run
            // tries again.
            BorderXPMod.LOGGER.debug("BorderXP update check failed; gameplay is unaffected: {}", exception.toString());
        } finally {
            requestRunning.set(false);
        }
    }

    private void checkNow() throws Exception {
        HttpRequest request = HttpRequest.newBuilder(VERSION_API)
            .timeout(Duration.ofSeconds(12))
            .header("Accept", "application/json")
            .header("User-Agent", "ExampleDev/BorderXP/" + BorderXPMod.VERSION + " (" + MODRINTH_URL + ")")
            .GET()
            .build();

        // A blocking send on the scheduler thread, bounded by the 8-second connect timeout and the
        // 12-second request timeout.
        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() == 404) {
            if (!projectUnavailableLogged) {
                projectUnavailableLogged = true;
                BorderXPMod.LOGGER.info("BorderXP update checker: Modrinth project '{}' is not public yet; will retry later.", MODRINTH_PROJECT);
            }
            return;
        }
        if (response.statusCode() != 200) {
            BorderXPMod.LOGGER.debug("BorderXP update checker received HTTP {} from Modrinth.", response.statusCode());
            return;
        }

        projectUnavailableLogged = false;
        UpdateInfo newest = newestCompatibleRelease(response.body());
        // A missing or not-newer release clears any result from an earlier run, so login notices
        // stop.
        if (newest == null || compareVersions(newest.version(), BorderXPMod.VERSION) <= 0) {
            availableUpdate = null;
            return;
        }

        availableUpdate = newest;
        // server is copied into a local because onServerStopping may null it from another thread.
        MinecraftServer currentServer = server;
        if (currentServer == null || newest.version().equals(announcedVersion)) return;
        announcedVersion = newest.version();
        // Reading the player list and sending messages are posted to the server thread rather than
        // run on the checker thread.
        currentServer.execute(() -> {
            BorderXPMod.LOGGER.info("BorderXP update available: {} -> {} ({})", BorderXPMod.VERSION, newest.version(), MODRINTH_URL);
            for (ServerPlayer player : currentServer.getPlayerList().getPlayers()) {
                if (isAdmin(player)) {
                    notifyPlayer(player, newest);
                }
            }
        });
    }

    /**
     * Returns null for a body that is not an array or when nothing qualifies. Only listed entries
     * of type release with a non-blank version count, and the highest numeric version wins. Among
     * equal versions the later date_published wins: 2.1.0 beats 2.0.9, while 2.1.0 and 2.1.0-fix
     * tie on numbers, so the newer publish date decides.
     */
    private static UpdateInfo newestCompatibleRelease(String json) {
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonArray()) return null;

        UpdateInfo best = null;
        for (JsonElement element : root.getAsJsonArray()) {
            if (!element.isJsonObject()) continue;
            JsonObject object = element.getAsJsonObject();
            String status = string(object, "status");
            String type = string(object, "version_type");
            String version = string(object, "version_number");
            String id = string(object, "id");
            if (!"listed".equalsIgnoreCase(status) || !"release".equalsIgnoreCase(type) || version.isBlank()) continue;

            // An absent or unparsable date leaves the epoch, so that entry loses any tie on
            // version.
            Instant published = Instant.EPOCH;
            String date = string(object, "date_published");
            if (!date.isBlank()) {
                try {
                    published = Instant.parse(date);
                } catch (RuntimeException ignored) {
                }
            }
            UpdateInfo candidate = new UpdateInfo(version, id, published);
            if (best == null) {
                best = candidate;
                continue;
            }

            int versionCompare = compareVersions(candidate.version(), best.version());
            if (versionCompare > 0 || versionCompare == 0 && candidate.published().isAfter(best.published())) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Missing keys and JSON null both read as an empty string, which fails the status, type and
     * version filters.
     */
    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Compares numeric parts left to right and treats missing parts as 0: 1.10 against 1.9
     * compares 10 with 9 and returns a positive value, while 1.2 and 1.2.0 are equal.
     */
    static int compareVersions(String left, String right) {
        List<Integer> leftParts = numericVersionParts(left);
        List<Integer> rightParts = numericVersionParts(right);
        int max = Math.max(leftParts.size(), rightParts.size());
        for (int i = 0; i < max; i++) {
            int av = i < leftParts.size() ? leftParts.get(i) : 0;
            int bv = i < rightParts.size() ? rightParts.get(i) : 0;
            int compare = Integer.compare(av, bv);
            if (compare != 0) return compare;
        }
        return 0;
    }

    /**
     * Lowercases, cuts at the first '-' and then at the first '+', and keeps each run of digits:
     * v2.3+build5 becomes v2.3 and then [2, 3], and 2.0.0-beta gives [2, 0, 0], the same as 2.0.0.
     */
    private static List<Integer> numericVersionParts(String raw) {
        String value = raw == null ? "" : raw.toLowerCase(Locale.ROOT);
        int suffix = value.indexOf('-');
        if (suffix >= 0) value = value.substring(0, suffix);
        int plus = value.indexOf('+');
        if (plus >= 0) value = value.substring(0, plus);

        List<Integer> parts = new ArrayList<>();
        for (String token : value.split("[^0-9]+")) {
            if (token.isBlank()) continue;
            try {
                parts.add(Integer.parseInt(token));
            } catch (NumberFormatException ignored) {
                // A digit run too large for an int becomes Integer.MAX_VALUE, so it compares above
                // any parseable part.
                parts.add(Integer.MAX_VALUE);
            }
        }
        return parts;
    }

    private static boolean isAdmin(ServerPlayer player) {
        return BorderXPPermissions.has(player, BorderXPPermissions.ADMIN);
    }

    /**
     * Sends three chat lines: the running and new versions, then the Modrinth page and the
     * CurseForge page.
     */
    private static void notifyPlayer(ServerPlayer player, UpdateInfo update) {
        player.sendSystemMessage(Component.literal("[BorderXP] Update available: ")
            .withStyle(ChatFormatting.GOLD)
            .append(Component.literal(BorderXPMod.VERSION).withStyle(ChatFormatting.GRAY))
            .append(Component.literal(" -> ").withStyle(ChatFormatting.DARK_GRAY))
            .append(Component.literal(update.version()).withStyle(ChatFormatting.GREEN)));
        player.sendSystemMessage(Component.literal("Modrinth: " + MODRINTH_URL).withStyle(ChatFormatting.AQUA));
        player.sendSystemMessage(Component.literal("CurseForge: " + CURSEFORGE_URL).withStyle(ChatFormatting.AQUA));
    }

    /**
     * One candidate release; version and published decide the choice in newestCompatibleRelease.
     */
    private record UpdateInfo(String version, String modrinthVersionId, Instant published) { }
}
