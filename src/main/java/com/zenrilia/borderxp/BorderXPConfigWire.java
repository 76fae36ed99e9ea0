/*
 * Converts between BorderXPConfig objects, Properties maps and the properties text format.
 * serialize(BorderXPConfig) copies each setting into a map under fixed keys and stores it as text.
 * apply parses text and updates a config in place, falling back to each field's current value when
 * a key is absent or unparsable, then clamps ranges and calls normalize. parse and
 * serialize(Properties) are the raw text conversions the config screen uses for its editable map.
 * Key names must match across serialize, apply and the screen's rows for a setting to round-trip.
 */
package com.zenrilia.borderxp;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/** Converts a BorderXP config to and from a properties string. */
public final class BorderXPConfigWire {
    private BorderXPConfigWire() {}

    public static String serialize(BorderXPConfig c) {
        Properties p = new Properties();
        p.setProperty("multiplier", Double.toString(c.multiplier));
        p.setProperty("minDiameter", Double.toString(c.minDiameter));
        p.setProperty("maxDiameter", Double.toString(c.maxDiameter));
        p.setProperty("syncExpProgress", Boolean.toString(c.syncExpProgress));
        p.setProperty("useFractionalLevel", Boolean.toString(c.useFractionalLevel));
        p.setProperty("globalMode", c.globalMode);
        p.setProperty("leaderPermission", c.leaderPermission);
        p.setProperty("showTimerDefault", Boolean.toString(c.showTimerDefault));
        p.setProperty("updateCheckerEnabled", Boolean.toString(c.updateCheckerEnabled));
        // The center mode is stored under the key "center", which apply and the screen's cycle row
        // also read.
        p.setProperty("center", c.centerMode);
        p.setProperty("xpLossEnchant", Boolean.toString(c.xpLossEnchant));
        p.setProperty("xpLossAnvil", Boolean.toString(c.xpLossAnvil));
        p.setProperty("xpFreeSpendResetProgress", Boolean.toString(c.xpFreeSpendResetProgress));
        p.setProperty("countdownBufferBlocks", Double.toString(c.countdownBufferBlocks));
        p.setProperty("damageBufferBlocks", Double.toString(c.damageBufferBlocks));
        p.setProperty("damagePerSecond", Double.toString(c.damagePerSecond));
        p.setProperty("deathRetainMultiplier", Double.toString(c.deathRetainMultiplier));
        p.setProperty("respawnInvulnSeconds", Integer.toString(c.respawnInvulnSeconds));
        p.setProperty("announceBorderChange", Boolean.toString(c.announceBorderChange));
        p.setProperty("countdownOnShrink", Boolean.toString(c.countdownOnShrink));
        p.setProperty("countdownSeconds", Integer.toString(c.countdownSeconds));
        p.setProperty("countdownSound", c.countdownSound);
        p.setProperty("growSound", c.growSound);
        p.setProperty("shrinkSound", c.shrinkSound);
        // The pitches are written with Float.toString so that finiteFloat in apply reads them back
        // at the same precision.
        p.setProperty("countdownPitchStart", Float.toString(c.countdownPitchStart));
        p.setProperty("countdownPitchStep", Float.toString(c.countdownPitchStep));
        p.setProperty("msgGrow", c.msgGrow);
        p.setProperty("msgShrink", c.msgShrink);
        p.setProperty("msgOutsideStart", c.msgOutsideStart);
        p.setProperty("msgCountdownNumber", c.msgCountdownNumber);
        try {
            StringWriter out = new StringWriter();
            // Even with a null comment, store writes a date comment line, which load skips.
            p.store(out, null);
            return out.toString();
        } catch (IOException impossible) {
            return "";
        }
    }

    /**
     * Every key is read first and the ranges are enforced afterwards. minDiameter is raised before
     * maxDiameter is compared to it, so the maximum never ends up below the minimum.
     */
    public static void apply(BorderXPConfig c, String serialized) {
        Properties p = parse(serialized);
        c.multiplier = finiteDouble(p, "multiplier", c.multiplier);
        c.minDiameter = finiteDouble(p, "minDiameter", c.minDiameter);
        c.maxDiameter = finiteDouble(p, "maxDiameter", c.maxDiameter);
        c.syncExpProgress = bool(p, "syncExpProgress", c.syncExpProgress);
        c.useFractionalLevel = bool(p, "useFractionalLevel", c.useFractionalLevel);
        // Unlike the numeric fields, an unknown mode becomes "max" rather than keeping the old
        // value.
        c.globalMode = mode(p.getProperty("globalMode", c.globalMode));
        // Trims the value, drops line breaks and cuts it to 128 characters.
        c.leaderPermission = cleanString(p.getProperty("leaderPermission", c.leaderPermission), c.leaderPermission, 128);
        c.showTimerDefault = bool(p, "showTimerDefault", c.showTimerDefault);
        c.updateCheckerEnabled = bool(p, "updateCheckerEnabled", c.updateCheckerEnabled);
        // Any value other than "custom", in any case, becomes "spawn".
        c.centerMode = centerMode(p.getProperty("center", c.centerMode));
        c.xpLossEnchant = bool(p, "xpLossEnchant", c.xpLossEnchant);
        c.xpLossAnvil = bool(p, "xpLossAnvil", c.xpLossAnvil);
        c.xpFreeSpendResetProgress = bool(p, "xpFreeSpendResetProgress", c.xpFreeSpendResetProgress);
        c.countdownBufferBlocks = finiteDouble(p, "countdownBufferBlocks", c.countdownBufferBlocks);
        c.damageBufferBlocks = finiteDouble(p, "damageBufferBlocks", c.damageBufferBlocks);
        c.damagePerSecond = finiteDouble(p, "damagePerSecond", c.damagePerSecond);
        c.deathRetainMultiplier = finiteDouble(p, "deathRetainMultiplier", c.deathRetainMultiplier);
        c.respawnInvulnSeconds = integer(p, "respawnInvulnSeconds", c.respawnInvulnSeconds);
        c.announceBorderChange = bool(p, "announceBorderChange", c.announceBorderChange);
        c.countdownOnShrink = bool(p, "countdownOnShrink", c.countdownOnShrink);
        c.countdownSeconds = integer(p, "countdownSeconds", c.countdownSeconds);
        c.countdownSound = cleanString(p.getProperty("countdownSound", c.countdownSound), c.countdownSound, 128);
        c.growSound = cleanString(p.getProperty("growSound", c.growSound), c.growSound, 128);
        c.shrinkSound = cleanString(p.getProperty("shrinkSound", c.shrinkSound), c.shrinkSound, 128);
        c.countdownPitchStart = finiteFloat(p, "countdownPitchStart", c.countdownPitchStart);
        c.countdownPitchStep = finiteFloat(p, "countdownPitchStep", c.countdownPitchStep);
        c.msgGrow = cleanString(p.getProperty("msgGrow", c.msgGrow), c.msgGrow, 1024);
        c.msgShrink = cleanString(p.getProperty("msgShrink", c.msgShrink), c.msgShrink, 1024);
        c.msgOutsideStart = cleanString(p.getProperty("msgOutsideStart", c.msgOutsideStart), c.msgOutsideStart, 1024);
        c.msgCountdownNumber = cleanString(p.getProperty("msgCountdownNumber", c.msgCountdownNumber), c.msgCountdownNumber, 1024);
        // For example, a minDiameter of 0.5 and a maxDiameter of 0.2 become 1.0 and 1.0.
        c.minDiameter = Math.max(1.0, c.minDiameter);
        c.maxDiameter = Math.max(c.minDiameter, c.maxDiameter);
        c.multiplier = Math.max(0.0, c.multiplier);
        c.countdownBufferBlocks = clamp(c.countdownBufferBlocks, 0.0, 1024.0);
        c.damageBufferBlocks = clamp(c.damageBufferBlocks, 0.0, 1024.0);
        c.damagePerSecond = clamp(c.damagePerSecond, 0.0, 2048.0);
        c.deathRetainMultiplier = clamp(c.deathRetainMultiplier, 0.0, 1.0);
        // For example, a countdownSeconds of 90 becomes 60, and -3 becomes 0.
        c.respawnInvulnSeconds = Math.max(0, Math.min(3600, c.respawnInvulnSeconds));
        c.countdownSeconds = Math.max(0, Math.min(60, c.countdownSeconds));
        // The clamp works in double precision, and the result is cast back to float.
        c.countdownPitchStart = (float) clamp(c.countdownPitchStart, 0.5, 2.0);
        c.countdownPitchStep = (float) clamp(c.countdownPitchStep, -1.0, 1.0);
        // Runs last, after every field has been read and clamped.
        c.normalize();
    }

    public static Properties parse(String serialized) {
        Properties p = new Properties();
        // Null or blank input gives an empty map, so every lookup falls back to its default.
        if (serialized == null || serialized.isBlank()) return p;
        try {
            // StringReader raises no IOException, so the catch simply returns what has been
            // loaded.
            p.load(new StringReader(serialized));
        } catch (IOException ignored) {
        }
        return p;
    }


    /**
     * The same text form as serialize(BorderXPConfig), but for an arbitrary map such as the
     * screen's edited values.
     */
    public static String serialize(Properties p) {
        try {
            StringWriter out = new StringWriter();
            p.store(out, null);
            return out.toString();
        } catch (IOException impossible) {
            return "";
        }
    }

    private static boolean bool(Properties p, String key, boolean def) {
        String raw = p.getProperty(key);
        // The value is trimmed, and only "true" in any case gives true, so "yes" reads as false.
        // An absent key gives def.
        return raw == null ? def : Boolean.parseBoolean(raw.trim());
    }

    private static int integer(Properties p, String key, int def) {
        // An absent key parses the default's own text. Non-numeric or overflowing text, such as
        // "99999999999", returns def.
        try { return Integer.parseInt(p.getProperty(key, Integer.toString(def)).trim()); }
        catch (Exception ignored) { return def; }
    }

    private static double finiteDouble(Properties p, String key, double def) {
        // "NaN" and "Infinity" parse successfully but fail the isFinite check, so they also return
        // def.
        try { double value = Double.parseDouble(p.getProperty(key, Double.toString(def)).trim()); return Double.isFinite(value) ? value : def; }
        catch (Exception ignored) { return def; }
    }

    private static float finiteFloat(Properties p, String key, float def) {
        // For example, "1e40" is beyond the float range and parses to Infinity, so it returns def.
        try { float value = Float.parseFloat(p.getProperty(key, Float.toString(def)).trim()); return Float.isFinite(value) ? value : def; }
        catch (Exception ignored) { return def; }
    }

    private static String cleanString(String value, String def, int maxLength) {
        // A null value takes def without trimming it, and if both are null the result is "". Line
        // breaks are removed before truncating, so a 1030-character message keeps its first 1024
        // characters.
        String result = value == null ? def : value.trim();
        if (result == null) {
            result = "";
        }
        result = result.replace("\r", "").replace("\n", "");
        if (result.length() > maxLength) {
            result = result.substring(0, maxLength);
        }
        return result;
    }

    static String mode(String value) {
        if (value == null) {
            return "max";
        }
        // The value is trimmed and lowercased before matching, so " AVG " becomes "avg", and null
        // or any other text becomes "max".
        return switch (value.trim().toLowerCase()) {
            case "max", "avg", "sum", "leader", "manual" -> value.trim().toLowerCase();
            default -> "max";
        };
    }

    static String centerMode(String value) {
        // Null gives "spawn", because equalsIgnoreCase(null) is false.
        return "custom".equalsIgnoreCase(value) ? "custom" : "spawn";
    }

    static double clamp(double value, double min, double max) {
        // For example, clamp(1.5, 0.0, 1.0) gives 1.0.
        return Math.max(min, Math.min(max, value));
    }
}
