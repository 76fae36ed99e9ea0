/*
 * Keeps one group XP value per world and sizes the world border of every loaded dimension from it.
 * At server start it gets the world data and seeds it from the config's legacy fields, or afresh,
 * when it was not on disk; it then stores automatic centers and sets the borders once. Each tick
 * it restores levels spent at a table or anvil when that loss is off. Every 20th tick it advances
 * the play timer, shows it, recomputes the group value, resizes the borders and runs countdowns
 * and damage, in that order. server and data are set only between onServerStarted and
 * onServerStopping, and the stop clears the player states and lastTarget.
 */
package com.zenrilia.borderxp;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.level.border.WorldBorder;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Gameplay core: one group XP value sizes the world border of every dimension. Once a second the
 * group value follows the online players by the global mode, the borders follow it, and players
 * caught outside after a shrink get a countdown and then damage.
 */
public final class BorderXPService {
    private final BorderXPConfig config;
    /** Per-player state by UUID, so that it survives the new player object made at a respawn. */
    private final Map<UUID, PlayerState> playerStates = new HashMap<>();
    /**
     * Null before the server starts and after it stops; onServerTick and refreshBorders return
     * early while it is null.
     */
    private MinecraftServer server;
    private BorderXPWorldData data;
    /** The diameter the borders last took from the group value; NaN until the server starts. */
    private double lastTarget = Double.NaN;
    /**
     * Counts post-tick events; every 20th one runs the once-a-second work, and respawn protection
     * deadlines are given in this count.
     */
    private long ticks;

    public BorderXPService(BorderXPConfig config) {
        this.config = config;
    }

    public BorderXPConfig config() {
        return config;
    }

    public static String dimensionId(ServerLevel level) {
        return level.dimension().location().toString();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        BorderXPCommands.register(event.getDispatcher(), this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        data = BorderXPWorldData.get(server);
        // World data not loaded from disk belongs to a new world, which takes the legacy state of
        // an older config file if it has any.
        if (!data.loadedFromDisk()) {
            // Any legacy field that differs from its zero or empty value counts, so a file holding
            // only zeros gives a fresh start.
            boolean legacy = config.legacyGlobalTimerSeconds > 0L || config.legacyGlobalXpLevel > 0
                    || config.legacyGlobalXpProgress > 0.0F || !config.legacyCustomCenters.isEmpty()
                    || !config.legacyAutomaticCenters.isEmpty();
            if (legacy) {
                data.importLegacy(config);
            } else {
                data.initializeFresh();
            }
        }
        // Each dimension without a custom center gets its spawn stored as its automatic center
        // before the borders are first set.
        for (ServerLevel level : server.getAllLevels()) {
            ensureAutomaticCenter(level);
        }
        // lastTarget is still NaN here, so this first sizing neither announces nor starts
        // countdowns.
        refreshBorders(true);
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // A later start in the same process then begins with no stale player states, and its first
        // sizing counts as initial.
        server = null;
        data = null;
        playerStates.clear();
        lastTarget = Double.NaN;
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (server == null) return;
        // Runs on every tick so that a spent level is caught while the table or anvil is still
        // open.
        trackSpending();
        if (++ticks % 20L != 0L) return;
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        // The play timer only advances while at least one player is online.
        if (!online.isEmpty()) {
            data.addTimerSeconds(1);
        }
        long seconds = data.globalTimerSeconds();
        for (ServerPlayer player : online) {
            if (state(player).timerOn) {
                // Splits the total into hours, minutes and seconds, e.g. 3725 s gives 3725/3600=1,
                // 3725/60%60=2 and 3725%60=5, shown as "01:02:05" in the action bar.
                player.displayClientMessage(Component.literal(String.format(Locale.ROOT, "%02d:%02d:%02d",
                        seconds / 3600L, seconds / 60L % 60L, seconds % 60L)), true);
            }
        }
        // The group value is updated before the refresh so the borders use this second's value;
        // countdownAndDamage runs after it, so a countdown started by a shrink shows its first
        // number in the same second.
        updateGroupXp();
        refreshBorders(false);
        countdownAndDamage();
    }

    /** After a death the new player keeps deathRetainMultiplier of the old one's total XP. */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // Clones not caused by a death, and players that are not server players, keep what the
        // game copied.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) return;
        Player original = event.getOriginal();
        // Total XP times the retain factor, rounded, then split back into level and progress, e.g.
        // 100 points at 0.5 keep Math.round(50.0)=50 points.
        XpMath.XpState kept = XpMath.fromTotalXp(Math.round(config.deathRetainMultiplier
                * XpMath.totalXp(original.experienceLevel, original.experienceProgress)));
        player.setExperienceLevels(kept.level());
        player.experienceProgress = kept.progress();
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        PlayerState state = state(event.getEntity());
        // A countdown from before the death is dropped, and damage and new countdowns wait
        // respawnInvulnSeconds*20 ticks, e.g. 3 s at tick 1000 protects until tick 1060.
        state.countdownLeft = 0;
        state.protectedUntil = ticks + config.respawnInvulnSeconds * 20L;
    }

    public void reload() {
        // load writes over the current fields; the forced refresh reapplies centers and size even
        // when the diameter is unchanged, so a new centerMode takes effect.
        config.load();
        refreshBorders(true);
    }

    /** Settings from the config screen; a value the wire cannot take falls back there. */
    public void applyAdminSettings(String serialized) {
        BorderXPConfigWire.apply(config, serialized);
        // Saved after apply, so the file is written from the fields as apply left them.
        config.save();
        refreshBorders(true);
    }

    /** Every border takes this diameter until the group target next changes. */
    public void applyTemporarySize(double diameter) {
        // lastTarget is not touched, so a refresh with the same target keeps this size, while a
        // forced refresh, such as one from setGlobalMode or reload, replaces it.
        for (ServerLevel level : server.getAllLevels()) {
            level.getWorldBorder().setSize(diameter);
        }
    }

    public void setGlobalMode(String mode) {
        // saveSettings normalizes the mode before it is saved; the group value is recomputed now
        // instead of at the next second, and the borders are then forced.
        config.globalMode = mode;
        saveSettings();
        updateGroupXp();
        refreshBorders(true);
    }

    public void setGlobalXp(int level, float progress, boolean manual) {
        data.setGlobalXp(level, progress);
        // In manual mode updateGroupXp leaves the stored value alone, so the players do not
        // overwrite a set value a second later.
        if (manual) {
            config.globalMode = "manual";
            saveSettings();
        }
        refreshBorders(true);
    }

    public void captureGlobalXp(ServerPlayer player) {
        setGlobalXp(player.experienceLevel, player.experienceProgress, true);
    }

    public float globalXpProgress() {
        return data.globalXpProgress();
    }

    public long globalTimerSeconds() {
        return data.globalTimerSeconds();
    }

    public void setDeathRetainMultiplier(double value) {
        // saveSettings clamps the value into 0..1, so 7 is stored as 1.0.
        config.deathRetainMultiplier = value;
        saveSettings();
    }

    public void setXpLossEnchant(boolean enabled) {
        config.xpLossEnchant = enabled;
        saveSettings();
    }

    public void setXpLossAnvil(boolean enabled) {
        config.xpLossAnvil = enabled;
        saveSettings();
    }

    public void setXpFreeSpendResetProgress(boolean enabled) {
        config.xpFreeSpendResetProgress = enabled;
        saveSettings();
    }

    public void setCustomCenter(ServerLevel level, double x, double z) {
        // Stored for the dimension, but center only uses it while centerMode is custom; in other
        // modes the border keeps its automatic center.
        data.setCustomCenter(dimensionId(level), new BorderCenter(x, z));
        applyCenter(level);
    }

    /** Clears the dimension's centers and takes its automatic center from spawn again. */
    public void resetCustomCenter(ServerLevel level) {
        // Clearing first lets ensureAutomaticCenter store the spawn again, since it skips
        // dimensions that still have a custom center.
        data.clearCenter(dimensionId(level));
        ensureAutomaticCenter(level);
        applyCenter(level);
    }

    public void resetAllCustomCenters() {
        data.clearAllCenters();
        for (ServerLevel level : server.getAllLevels()) {
            ensureAutomaticCenter(level);
            applyCenter(level);
        }
    }

    /** Flips the player's action bar timer, which starts as showTimerDefault; returns the new state. */
    public boolean toggleTimer(ServerPlayer player) {
        PlayerState state = state(player);
        state.timerOn = !state.timerOn;
        return state.timerOn;
    }

    public String statusLine() {
        // The diameter is read from the overworld border, so a size set by applyTemporarySize
        // shows here instead of the target.
        return String.format(Locale.ROOT, "%d online | group level %d (progress %.3f) | mode %s | diameter %s",
                server.getPlayerList().getPlayers().size(), data.globalXpLevel(), data.globalXpProgress(),
                config.globalMode, number(server.overworld().getWorldBorder().getSize()));
    }

    private void saveSettings() {
        // Commands write the fields directly, so normalizing first keeps the file in the canonical
        // forms.
        config.normalize();
        config.save();
    }

    /** The group value by globalMode; with nobody to take it from, the stored value stays. */
    private void updateGroupXp() {
        List<ServerPlayer> online = server.getPlayerList().getPlayers();
        if (online.isEmpty() || "manual".equals(config.globalMode)) return;
        XpMath.XpState group = switch (config.globalMode) {
            // avg rounds the mean total, e.g. totals 100 and 300 give 200, and totals 100, 100 and
            // 101 give Math.round(100.33)=100.
            case "avg" -> XpMath.fromTotalXp(Math.round((double) online.stream().mapToLong(BorderXPService::totalXp).sum() / online.size()));
            case "sum" -> XpMath.fromTotalXp(online.stream().mapToLong(BorderXPService::totalXp).sum());
            // Takes the highest total among players with leaderPermission; with none of them
            // online it gives null, and the stored value stays.
            case "leader" -> most(online.stream().filter(player -> BorderXPPermissions.isLeader(player, config.leaderPermission)));
            default -> most(online.stream());
        };
        if (group != null) {
            // With syncExpProgress off only the level is kept, and progress is stored as 0.
            data.setGlobalXp(group.level(), config.syncExpProgress ? group.progress() : 0.0F);
        }
    }

    private static XpMath.XpState most(Stream<ServerPlayer> players) {
        // Keeps the chosen player's own level and progress rather than recomputing them from the
        // total; an empty stream gives null.
        return players.max(Comparator.comparingLong(BorderXPService::totalXp))
                .map(player -> new XpMath.XpState(player.experienceLevel, player.experienceProgress, totalXp(player)))
                .orElse(null);
    }

    private static long totalXp(Player player) {
        return XpMath.totalXp(player.experienceLevel, player.experienceProgress);
    }

    private double targetDiameter() {
        // With useFractionalLevel the progress counts, e.g. level 10 with progress 0.5 at
        // multiplier 2 gives 21 instead of 20.
        double level = config.useFractionalLevel ? data.globalXpLevel() + data.globalXpProgress() : data.globalXpLevel();
        // Clamped to the range, e.g. level 20 at maxDiameter 25 gives 25, and level 0 gives
        // minDiameter 2; if minDiameter exceeds maxDiameter, the outer max makes minDiameter win.
        return Math.max(config.minDiameter, Math.min(config.maxDiameter, level * config.multiplier));
    }

    /**
     * Borders take the target when it changed, or always when forced; a change after the start is
     * announced, and a shrink starts the countdowns.
     */
    private void refreshBorders(boolean force) {
        if (server == null) return;
        double previous = lastTarget;
        double target = targetDiameter();
        // NaN never equals the target, so the first call after a start always applies.
        if (target == previous && !force) return;
        // Stored before the loop so that later unforced calls compare against the size applied
        // now.
        lastTarget = target;
        for (ServerLevel level : server.getAllLevels()) {
            // The center is set on every applied refresh, so a changed center or center mode takes
            // effect with it.
            applyCenter(level);
            level.getWorldBorder().setSize(target);
        }
        if (Double.isNaN(previous) || target == previous) return;
        boolean grow = target > previous;
        if (config.announceBorderChange) {
            // The values are printed through number, e.g. growth from 2 to 14 fills {target} with
            // 14 and {amount} with 12.
            Component message = LegacyText.parse((grow ? config.msgGrow : config.msgShrink)
                    .replace("{target}", number(target)).replace("{amount}", number(Math.abs(target - previous))));
            SoundEvent sound = sound(grow ? config.growSound : config.shrinkSound);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.sendSystemMessage(message);
                play(player, sound, 1.0F);
            }
        }
        // Countdowns start only after every border has its new size, so outside measures against
        // the shrunk border.
        if (!grow) {
            startCountdowns();
        }
    }

    /** The custom center when centerMode is custom and one is set, else the automatic one. */
    private BorderCenter center(ServerLevel level) {
        String id = dimensionId(level);
        BorderCenter custom = data.customCenter(id);
        if ("custom".equals(config.centerMode) && custom != null) return custom;
        BorderCenter automatic = data.automaticCenter(id);
        // Without a stored automatic center, e.g. when a custom center kept one from being
        // created, the spawn is computed on the spot.
        return automatic != null ? automatic : spawnCenter(level);
    }

    private void applyCenter(ServerLevel level) {
        BorderCenter center = center(level);
        level.getWorldBorder().setCenter(center.x(), center.z());
    }

    private void ensureAutomaticCenter(ServerLevel level) {
        String id = dimensionId(level);
        // A dimension with a custom center gets no automatic center here, and an existing
        // automatic center is never replaced.
        if (!data.hasCustomCenter(id) && data.automaticCenter(id) == null) {
            data.setAutomaticCenter(id, spawnCenter(level));
        }
    }

    private static BorderCenter spawnCenter(ServerLevel level) {
        BlockPos spawn = level.getSharedSpawnPos();
        // The middle of the spawn block, e.g. spawn 0,0 gives 0.5 / 0.5.
        return new BorderCenter(spawn.getX() + 0.5, spawn.getZ() + 0.5);
    }

    private void startCountdowns() {
        // With countdowns off or a length that is not positive, no one is warned, and
        // countdownAndDamage hurts outside players on its next pass.
        if (!config.countdownOnShrink || config.countdownSeconds <= 0) return;
        Component warning = LegacyText.parse(config.msgOutsideStart.replace("{seconds}", Integer.toString(config.countdownSeconds)));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerState state = state(player);
            // Protected players and those within countdownBufferBlocks are skipped; everyone else
            // restarts from countdownSeconds, even when a countdown is already running.
            if (isProtected(state) || outside(player) <= config.countdownBufferBlocks) continue;
            state.countdownLeft = config.countdownSeconds;
            state.countdownElapsed = 0;
            player.sendSystemMessage(warning);
        }
    }

    /**
     * A running countdown shows its seconds left with a rising pitch, and ends when the player is
     * back inside its buffer or runs out; without one, a player outside the damage buffer is hurt.
     */
    private void countdownAndDamage() {
        SoundEvent sound = sound(config.countdownSound);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerState state = state(player);
            double outside = outside(player);
            if (state.countdownLeft > 0) {
                // Coming back within the buffer ends the countdown and skips damage for this
                // second; being outside again later means damage, not a new countdown, until the
                // next shrink.
                if (outside <= config.countdownBufferBlocks) {
                    state.countdownLeft = 0;
                    continue;
                }
                player.displayClientMessage(LegacyText.parse(config.msgCountdownNumber
                        .replace("{seconds}", Integer.toString(state.countdownLeft))), true);
                // The pitch rises by one step each second, e.g. 0.9 + 0.05 times 0 to 4 gives 0.90
                // up to 1.10 for a 5-second countdown.
                play(player, sound, config.countdownPitchStart + config.countdownPitchStep * state.countdownElapsed);
                // Once the number 1 has been shown, countdownLeft reaches 0 and damage comes on
                // the following pass, so a 5-second countdown shows 5 to 1 and hurts in the sixth
                // second.
                state.countdownLeft--;
                state.countdownElapsed++;
            } else if (outside > config.damageBufferBlocks && !isProtected(state)) {
                player.hurt(player.damageSources().outOfBorder(), (float) config.damagePerSecond);
            }
        }
    }

    /**
     * A level lost while an enchanting table or anvil is open was spent there. With that kind of
     * loss off, the level comes back, and the progress bar is the cost when so set.
     */
    private void trackSpending() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PlayerState state = state(player);
            // lastLevel holds the level seen on the previous tick and is moved to the current
            // level first.
            int before = state.lastLevel;
            state.lastLevel = player.experienceLevel;
            boolean enchanting = player.containerMenu instanceof EnchantmentMenu;
            // Only a drop while an enchanting table or anvil is open counts, though a drop from
            // any other cause during that time counts too.
            if (player.experienceLevel >= before || !enchanting && !(player.containerMenu instanceof AnvilMenu)) continue;
            if (enchanting ? config.xpLossEnchant : config.xpLossAnvil) continue;
            // E.g. a drop from level 10 to 7 at a table with xpLossEnchant off goes back to 10,
            // with progress set to 0 when xpFreeSpendResetProgress is on.
            player.setExperienceLevels(before);
            if (config.xpFreeSpendResetProgress) {
                player.experienceProgress = 0.0F;
            }
            // Replaces the lowered level stored above, so the restored level is the baseline for
            // the next tick.
            state.lastLevel = before;
        }
    }

    private double outside(ServerPlayer player) {
        WorldBorder border = player.serverLevel().getWorldBorder();
        // getDistanceToBorder is positive inside, so its negation gives the blocks outside; e.g. a
        // border of diameter 20 centered at 0.5 has its edge at 10.5, which puts x=12 at 1.5
        // outside.
        return -border.getDistanceToBorder(player.getX(), player.getZ());
    }

    private boolean isProtected(PlayerState state) {
        // protectedUntil starts at 0, so a player who has not respawned is never protected.
        return ticks < state.protectedUntil;
    }

    private PlayerState state(Player player) {
        // lastLevel starts at the current level, so the first spending check sees no drop.
        return playerStates.computeIfAbsent(player.getUUID(), uuid -> new PlayerState(config.showTimerDefault, player.experienceLevel));
    }

    /**
     * A namespaced id ("minecraft:block.note_block.pling") or the id path in upper case with "_"
     * for "." ("BLOCK_NOTE_BLOCK_PLING"); null, so nothing plays, when empty or unknown.
     */
    private static SoundEvent sound(String name) {
        if (name == null || name.isBlank()) return null;
        // Scans every registered sound on each call; the upper-case form ignores the namespace, so
        // the first id the scan reaches wins.
        for (ResourceLocation id : BuiltInRegistries.SOUND_EVENT.keySet()) {
            if (id.toString().equals(name) || id.getPath().replace('.', '_').equalsIgnoreCase(name)) {
                return BuiltInRegistries.SOUND_EVENT.get(id);
            }
        }
        return null;
    }

    private static void play(ServerPlayer player, SoundEvent sound, float pitch) {
        if (sound != null) {
            player.playNotifySound(sound, SoundSource.MASTER, 1.0F, pitch);
        }
    }

    /** Whole diameters print without decimals, others with one. */
    private static String number(double value) {
        // E.g. 14.0 prints as "14" and 21.5 as "21.5".
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * lastLevel is the baseline for trackSpending, countdownLeft the number of seconds still to
     * show, countdownElapsed the step count for the pitch, and protectedUntil a tick deadline
     * compared with ticks.
     */
    private static final class PlayerState {
        boolean timerOn;
        int lastLevel;
        int countdownLeft;
        int countdownElapsed;
        long protectedUntil;

        PlayerState(boolean timerOn, int lastLevel) {
            this.timerOn = timerOn;
            this.lastLevel = lastLevel;
        }
    }
}
