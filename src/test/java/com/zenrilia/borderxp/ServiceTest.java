/*
 * Checks the service end to end: border growth with its announcement and sound, each global mode,
 * clamping and fractional levels, capture and manual set, temporary sizes, centers per center
 * mode, and the timer and world state across a restart.
 */
package com.zenrilia.borderxp;

import static host.LauncherRun.count;
import static host.LauncherRun.assertHas;
import static host.LauncherRun.has;
import static host.LauncherRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceTest {
    @TempDir
    Path folder;

    @Test
    void theBorderFollowsTheBestPlayerWithAnAnnouncement() throws Exception {
        // 100 points are level 7 with progress 0.429, so the default multiplier 2 grows the border
        // from 2 to 14 and announces +12.
        List<String> output = run(folder, "join player1", "xp player1 100", "wait 1.5", "borderxp status");

        assertHas(output, "[border] minecraft:the_nether: size 14.0");
        assertHas(output, "[chat -> player1] BorderXP - Border has extended to 14 Size(+12)");
        assertHas(output, "[sound -> player1] minecraft:block.note_block.chime");
        assertHas(output, "1 online | group level 7 (progress 0.429) | mode max | diameter 14");
    }

    @Test
    void eachGlobalModeTakesItsGroupValue() throws Exception {
        // With totals 100 and 300, max takes 300 (level 14), avg 200 (level 11), sum 400 (level
        // 17) and leader only the operator's 100 (level 7); manual then ignores player2's 5000,
        // and an unknown mode is refused.
        List<String> output = run(folder, "join player1", "join player2", "op player1", "xp player1 100", "xp player2 300",
                "wait 1.5", "borderxp status", "borderxp globalmode avg", "borderxp status", "borderxp globalmode sum",
                "borderxp status", "borderxp globalmode leader", "borderxp status", "borderxp globalmode manual",
                "xp player2 5000", "wait 1.5", "borderxp status", "borderxp globalmode banana");

        assertHas(output, "group level 14 (progress 0.571) | mode max | diameter 28");
        assertHas(output, "group level 11 (progress 0.448) | mode avg | diameter 22");
        assertHas(output, "group level 17 (progress 0.128) | mode sum | diameter 34");
        assertHas(output, "group level 7 (progress 0.429) | mode leader | diameter 14");
        assertHas(output, "group level 7 (progress 0.429) | mode manual | diameter 14");
        assertHas(output, "[Server] ! Incorrect argument for command");
    }

    @Test
    void theDiameterIsClampedAndMayTakeTheFractionalLevel() throws Exception {
        // Fractional level 10.5 gives 21, level 20 is clamped to maxDiameter 25, level 0 is
        // clamped to the minimum 2 with the custom shrink message, and setglobal switches to
        // manual.
        Files.createDirectories(folder.resolve("config/borderxp"));
        Files.writeString(folder.resolve("config/borderxp/BorderXP.properties"),
                "useFractionalLevel=true\nmaxDiameter=25\nmsgShrink=down to {target} by {amount}\n");

        List<String> output = run(folder, "join player1", "borderxp setglobal 10 0.5", "borderxp setglobal 20",
                "borderxp setglobal 0 0", "borderxp setglobal 3");

        assertHas(output, "[border] minecraft:overworld: size 21.0");
        assertHas(output, "[border] minecraft:overworld: size 25.0");
        assertHas(output, "[chat -> player1] down to 2 by 23");
        assertHas(output, "[border] minecraft:overworld: size 2.0");
        assertHas(output, "[Server] Global XP set to level 3 (progress 0.000), mode=manual.");
        assertHas(output, "[border] minecraft:overworld: size 6.0");
    }

    @Test
    void capturefromAndSetglobalSwitchToManual() throws Exception {
        // Capture copies player1's level 7 and switches to manual mode, which is also saved in the
        // file; an unknown player is refused.
        List<String> output = run(folder, "join player1", "xp player1 100", "borderxp capturefrom player1",
                "borderxp status", "borderxp capturefrom nobody", "borderxp setglobal 20 0.5", "borderxp status");

        assertHas(output, "[Server] Captured global XP from player1: level 7 (progress 0.429), mode=manual.");
        assertHas(output, "group level 7 (progress 0.429) | mode manual | diameter 14");
        assertHas(output, "[Server] ! No player was found");
        assertHas(output, "group level 20 (progress 0.500) | mode manual | diameter 40");
        assertTrue(Files.readString(folder.resolve("config/borderxp/BorderXP.properties")).contains("globalMode=manual"));
    }

    @Test
    void aSetSizeHoldsUntilTheTargetChangesAndTheMultiplierResizes() throws Exception {
        // The set size 50 survives the next second because the target stays 14, and the multiplier
        // 3 then gives 7*3=21.
        List<String> output = run(folder, "join player1", "xp player1 100", "wait 1.5", "borderxp set size 50",
                "wait 1.5", "borderxp status", "borderxp set multiplier 3", "wait 1.5", "borderxp status");

        assertHas(output, "[Server] Diameter set to 50");
        assertHas(output, "mode max | diameter 50");
        assertHas(output, "[Server] Multiplier set to 3.0");
        assertHas(output, "mode max | diameter 21");
    }

    @Test
    void centersFollowTheCenterModeAndAreRefusedWhereTheyCannotBeSet() throws Exception {
        // center here gives the middle of the block, 30.5 / -7.5 for a player at 30.2 / -7.6; a
        // custom center has no effect in spawn mode, and unknown or malformed ids and a console
        // without a dimension are refused.
        List<String> output = run(folder, "join player1", "op player1", "tp player1 30.2 -7.6",
                "player1: borderxp center here", "borderxp center 10 20 minecraft:the_nether", "borderxp center 1 2 nowhere",
                "borderxp center 1 2 Bad:Id", "borderxp center here", "borderxp reload");

        assertHas(output, "[chat -> player1] Border center for dimension 'minecraft:overworld' set to 30.5 / -7.5.");
        assertHas(output, "[Server] Border center for dimension 'minecraft:the_nether' set to 10.0 / 20.0.");
        assertFalse(has(output, "center 10.0 / 20.0"), "in spawn mode the border keeps its automatic center");
        assertHas(output, "[Server] ! Unknown or unloaded dimension: nowhere");
        assertHas(output, "[Server] ! Invalid dimension id: Bad:Id");
        assertHas(output, "[Server] ! Only players can use this command without an explicit dimension.");

        // Rewriting the file to custom mode before the second run lets the centers stored in the
        // world data take effect, and each reset then brings back the spawn center.
        Files.writeString(folder.resolve("config/borderxp/BorderXP.properties"), "center=custom\n");
        output = run(folder, "borderxp center reset minecraft:the_nether", "borderxp center reset all");

        assertHas(output, "[border] minecraft:overworld: size 2.0, center 30.5 / -7.5");
        assertHas(output, "[border] minecraft:the_nether: size 2.0, center 10.0 / 20.0");
        assertHas(output, "[border] minecraft:the_nether: size 2.0, center 0.5 / 0.5");
        assertHas(output, "[Server] All custom centers cleared.");
        assertHas(output, "[border] minecraft:overworld: size 2.0, center 0.5 / 0.5");
    }

    @Test
    void theTimerTogglesAndTheWorldStateIsKeptAcrossARestart() throws Exception {
        // Two timer lines, ending at 00:00:02, appear before the toggle turns the timer off.
        List<String> output = run(folder, "join player1", "wait 2.5", "player1: borderxp timer", "wait 1.5",
                "borderxp setglobal 12 0.25", "borderxp center 5 6 the_end", "borderxp timer");

        assertHas(output, "[actionbar -> player1] 00:00:02");
        assertHas(output, "[chat -> player1] BorderXP timer: OFF");
        assertEquals(2, count(output, "[actionbar -> player1]"));
        assertHas(output, "[Server] ! Only players can use this command without an explicit dimension.");

        // Appending custom mode lets the stored end center show after the restart; the level and
        // timer come back from the world data, and manual mode from the file.
        Files.writeString(folder.resolve("config/borderxp/BorderXP.properties"), "center=custom\n", StandardOpenOption.APPEND);
        output = run(folder, "borderxp status");

        assertHas(output, "group level 12 (progress 0.250) | mode manual | diameter 24");
        // The timer reads 3 or 4 seconds, depending on where the waits fall against the
        // once-a-second tick.
        assertTrue(output.stream().anyMatch(line -> line.matches(".*Timer: [34]s")), String.join("\n", output));
        assertHas(output, "[border] minecraft:the_end: size 24.0, center 5.0 / 6.0");
    }
}
