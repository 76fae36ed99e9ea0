package com.zenrilia.borderxp;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings in BorderXP.properties, kept in public fields under the names the wire code uses.
 * The file is written and read through BorderXPConfigWire, so it has the same format as the
 * settings the config screen sends.
 */
public final class BorderXPConfig {
    public double multiplier = 2.0;
    public double minDiameter = 2.0;
    public double maxDiameter = 10000000.0;
    public String globalMode = "max";
    public boolean syncExpProgress = true;
    public boolean useFractionalLevel = false;
    public boolean xpLossEnchant = true;
    public boolean xpLossAnvil = true;
    public boolean xpFreeSpendResetProgress = true;
    public boolean countdownOnShrink = true;
    public int countdownSeconds = 5;
    public double countdownBufferBlocks = 0.5;
    public double damageBufferBlocks = 1.0;
    public double damagePerSecond = 1.0;
    public double deathRetainMultiplier = 0.5;
    public boolean showTimerDefault = true;
    public boolean announceBorderChange = true;
    public String countdownSound = "BLOCK_NOTE_BLOCK_PLING";
    public String growSound = "BLOCK_NOTE_BLOCK_CHIME";
    public String shrinkSound = "BLOCK_BEACON_DEACTIVATE";
    public int respawnInvulnSeconds = 5;
    public String msgGrow = "&a&lBorderXP - &7Border has &aextended &7to &a{target} &7Size(+{amount})";
    public String msgShrink = "&c&lBorderXP &7Border has &cshrunk &7to &c{target} &7Size(-{amount})";
    public String msgOutsideStart = "&c&lBorderXP &7You are outside the border! &6Go back quickly! &7- You'll take damage in &e{seconds} &7seconds";
    public String msgCountdownNumber = "&e{seconds}";
    public String leaderPermission = "borderxp.leader";
    public String centerMode = "spawn";
    public float countdownPitchStart = 0.9F;
    public float countdownPitchStep = 0.05F;
    public boolean updateCheckerEnabled = true;

    /**
     * World state that older versions kept in this file. It is read by load, never written by
     * save, and copied into a world that has no saved state yet.
     */
    public long legacyGlobalTimerSeconds;
    public int legacyGlobalXpLevel;
    public float legacyGlobalXpProgress;
    public final Map<String, BorderCenter> legacyCustomCenters = new LinkedHashMap<>();
    public final Map<String, BorderCenter> legacyAutomaticCenters = new LinkedHashMap<>();

    private final Path dir;

    public BorderXPConfig(Path dir) {
        this.dir = dir;
    }

    public Path file() {
        return dir.resolve("BorderXP.properties");
    }

    /**
     * Reads the file over the current values; a missing file is written with them instead.
     */
    public void load() {
        if (!Files.exists(file())) {
            save();
            return;
        }
        String text;
        try {
            text = Files.readString(file());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        BorderXPConfigWire.apply(this, text);
        Properties p = BorderXPConfigWire.parse(text);
        legacyGlobalTimerSeconds = (long) legacyNumber(p, "globalTimerSeconds");
        legacyGlobalXpLevel = (int) legacyNumber(p, "globalXpLevel");
        legacyGlobalXpProgress = (float) legacyNumber(p, "globalXpProgress");
        for (String key : p.stringPropertyNames()) {
            String[] xz = p.getProperty(key).split(",");
            try {
                BorderCenter center = new BorderCenter(Double.parseDouble(xz[0].trim()), Double.parseDouble(xz[1].trim()));
                if (key.startsWith("customCenter.")) {
                    legacyCustomCenters.put(key.substring("customCenter.".length()), center);
                } else if (key.startsWith("automaticCenter.")) {
                    legacyAutomaticCenters.put(key.substring("automaticCenter.".length()), center);
                }
            } catch (RuntimeException ignored) {
                // Not a center, or one that does not parse: skipped.
            }
        }
    }

    /** A legacy value that is missing or does not parse reads as 0. */
    private static double legacyNumber(Properties p, String key) {
        try {
            return Double.parseDouble(p.getProperty(key, "0").trim());
        } catch (NumberFormatException ignored) {
            return 0.0;
        }
    }

    public void save() {
        try {
            Files.createDirectories(dir);
            Files.writeString(file(), BorderXPConfigWire.serialize(this));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Puts values that commands write directly into the forms that BorderXPConfigWire.apply gives.
     */
    public void normalize() {
        globalMode = BorderXPConfigWire.mode(globalMode);
        centerMode = BorderXPConfigWire.centerMode(centerMode);
        multiplier = Math.max(0.0, multiplier);
        deathRetainMultiplier = BorderXPConfigWire.clamp(deathRetainMultiplier, 0.0, 1.0);
    }
}
