/*
 * Checks the settings screen against the server: an operator loads, edits and saves the settings,
 * a non-operator can only read them, and without a connection the screen asks the player to join.
 */
package com.zenrilia.borderxp;

import static host.LauncherRun.assertHas;
import static host.LauncherRun.count;
import static host.LauncherRun.has;
import static host.LauncherRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigScreenTest {
    @TempDir
    Path folder;

    @Test
    void anAdminEditsAndSavesTheServerSettings() throws Exception {
        // The typed multiplier 3.5 must reach the server, appear in the status and be written to
        // the file, where untouched values such as minDiameter=2.0 keep their defaults.
        List<String> output = run(folder, "join player1", "op player1", "gui player1", "click 1", "click 7", "click 0",
                "type 6 3.5", "type 7 lots", "click 12", "borderxp status", "click 13");

        assertHas(output, "[screen]   Server settings loaded. Admin editing enabled.");
        // Each frame of either screen has one full-window fill, so the fill count must equal the
        // number of screen titles drawn.
        assertEquals(count(output, "[screen] BorderXP Settings") + count(output, "[screen] Mods"),
                count(output, "[screen]   (fill 0,0 to 854,480)"),
                "the background is drawn once a frame");
        assertHas(output, "[screen]   [7] OFF");
        assertHas(output, "[screen]   BorderXP settings saved on the server.");
        assertHas(output, "Multiplier: 3.5 | Death retain: 0.50 | Center: spawn");
        assertHas(output, "XP loss: Enchant=true | Anvil=false");
        assertHas(output, "[screen] Mods");
        String file = Files.readString(folder.resolve("config/borderxp/BorderXP.properties"));
        assertTrue(file.contains("multiplier=3.5") && file.contains("minDiameter=2.0"), file);
    }

    @Test
    void aPlayerWhoIsNoAdminOnlyReadsAndWithoutAConnectionTheScreenSaysToJoin() throws Exception {
        // The non-operator's typing and save click change nothing, and gui run without a player
        // has no connection.
        List<String> output = run(folder, "join player2", "gui player2", "type 6 9", "click 12", "gui", "click 0");

        assertHas(output, "[screen]   Read-only: BorderXP admin permission required.");
        assertHas(output, "[screen]   [6] XP multiplier = \"2.0\" (read-only)");
        assertHas(output, "[screen]   [12] Read-only (inactive)");
        assertFalse(has(output, "saved on the server"));
        assertHas(output, "[screen]   Join a world/server to view BorderXP server settings.");
        assertHas(output, "[screen] Mods");
    }
}
