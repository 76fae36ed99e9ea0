/*
 * Checks how the properties file is read: reload takes an edited file with fallbacks and clamping,
 * and a new world imports the legacy state of an older file.
 */
package com.zenrilia.borderxp;

import static host.LauncherRun.has;
import static host.LauncherRun.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path folder;

    private Path file() {
        return folder.resolve("config/borderxp/BorderXP.properties");
    }

    /**
     * Creates the config folder first, so the file can be written before the server has made the
     * folder.
     */
    private void write(String text) {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), text);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @Test
    void reloadReadsTheEditedFileWithBadValuesFallingBackAndRangesClamped() throws Exception {
        // Checks that the defaults were written, then edits the file: 3 reads as 3.0, 7 is clamped
        // to 1.00, the unparsable damagePerSecond falls back, and CUSTOM reads as custom.
        List<String> output = run(folder, () -> {
            try {
                assertTrue(Files.readString(file()).contains("multiplier=2.0"), "the defaults are written");
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            write("multiplier=3\ndeathRetainMultiplier=7\ndamagePerSecond=lots\ncenter=CUSTOM\n");
        }, "borderxp reload", "borderxp status");

        assertTrue(has(output, "[Server] BorderXP reloaded."), String.join("\n", output));
        assertTrue(has(output, "Multiplier: 3.0 | Death retain: 1.00 | Center: custom"), String.join("\n", output));
    }

    @Test
    void aNewWorldTakesTheLegacyStateOfAnOlderConfigFile() throws Exception {
        // The backslash escapes the colon in a properties key; level 12 at the default multiplier
        // 2 gives diameter 24, and the end's unparsable center is skipped, so its border keeps the
        // spawn center 0.5 / 0.5.
        write("center=custom\nglobalXpLevel=12\nglobalTimerSeconds=90\ncustomCenter.minecraft\\:overworld=100,50\n"
                + "customCenter.minecraft\\:the_end=far,away\n");

        List<String> output = run(folder, "borderxp status");

        assertTrue(has(output, "group level 12 (progress 0.000) | mode max | diameter 24"), String.join("\n", output));
        assertTrue(has(output, "Timer: 90s"));
        assertTrue(has(output, "[border] minecraft:overworld: size 24.0, center 100.0 / 50.0"));
        assertTrue(has(output, "[border] minecraft:the_end: size 24.0, center 0.5 / 0.5"));
        assertFalse(has(output, "center 0.0 / 0.0"), "the entry that does not parse is skipped");
    }
}
