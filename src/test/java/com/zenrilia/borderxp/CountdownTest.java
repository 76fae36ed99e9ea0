/*
 * Checks countdown and damage after a shrink: the warning, the numbers with a rising pitch, damage
 * afterwards, the two buffers, an empty sound, ending a countdown by going back inside, and
 * respawn protection.
 */
package com.zenrilia.borderxp;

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

class CountdownTest {
    @TempDir
    Path folder;

    /**
     * Hides the timer so the action bar holds only countdown numbers, then grows to level 30 and
     * shrinks to level 10, which gives diameters 60 and then 20 at the default multiplier.
     */
    private List<String> shrinkWith(String config, String... after) throws Exception {
        Files.createDirectories(folder.resolve("config/borderxp"));
        Files.writeString(folder.resolve("config/borderxp/BorderXP.properties"), "showTimerDefault=false\n" + config);
        // The three fixed steps come first, followed by the caller's steps.
        String[] lines = new String[after.length + 3];
        lines[0] = "join player1";
        lines[1] = "borderxp setglobal 30";
        lines[2] = "borderxp setglobal 10";
        System.arraycopy(after, 0, lines, 3, after.length);
        return run(folder, lines);
    }

    @Test
    void aPlayerOutsideAfterAShrinkIsWarnedCountedDownAndThenHurt() throws Exception {
        // Teleporting to x=40 puts the player 29.5 blocks beyond the edge at 10.5, and a second
        // grow and shrink starts the countdown there.
        List<String> output = shrinkWith("", "tp player1 40 0", "borderxp setglobal 30", "borderxp setglobal 10", "wait 7.5");

        assertTrue(has(output, "[chat -> player1] BorderXP You are outside the border! Go back quickly! - You'll take damage in 5 seconds"),
                String.join("\n", output));
        // Five numbers for countdownSeconds 5, at pitches from 0.90 to 1.10, with damage only
        // after the last number.
        assertEquals(List.of("5", "4", "3", "2", "1"), output.stream().filter(line -> line.startsWith("[actionbar -> player1]"))
                .map(line -> line.substring(line.indexOf("] ") + 2)).toList());
        assertTrue(has(output, "[sound -> player1] minecraft:block.note_block.pling, pitch 0.90"));
        assertTrue(has(output, "[sound -> player1] minecraft:block.note_block.pling, pitch 1.10"));
        assertTrue(has(output, "[damage] player1 takes 1.0 (outsideBorder), health 19.0"));
        assertTrue(output.indexOf("[actionbar -> player1] 1") < output.indexOf("[damage] player1 takes 1.0 (outsideBorder), health 19.0"));
    }

    @Test
    void theBuffersDecideWhoIsCountedDownOrHurt() throws Exception {
        // At x=12 the player is 1.5 blocks out, within the countdown buffer of 2; at x=14 the
        // player is 3.5 blocks out, within the damage buffer of 4.
        List<String> output = shrinkWith("countdownBufferBlocks=2\ndamageBufferBlocks=4\n", "tp player1 12 0",
                "borderxp setglobal 30", "borderxp setglobal 10", "wait 1.5", "tp player1 14 0", "wait 1.5");

        assertFalse(has(output, "outside the border"), "1.5 blocks out is inside the countdown buffer");
        assertFalse(has(output, "[damage]"), "3.5 blocks out is inside the damage buffer");

        // With countdowns off the player is hurt at once by damagePerSecond 2.5, and the unknown
        // sound name is ignored.
        output = shrinkWith("countdownOnShrink=false\ndamagePerSecond=2.5\ncountdownSound=NO_SUCH_SOUND\n",
                "tp player1 40 0", "borderxp setglobal 30", "borderxp setglobal 10", "wait 1.5");

        assertFalse(has(output, "outside the border"));
        assertTrue(has(output, "[damage] player1 takes 2.5 (outsideBorder), health 17.5"), String.join("\n", output));
    }

    @Test
    void goingBackInsideEndsTheCountdown() throws Exception {
        // An empty countdownSound plays nothing; going back to x=5 ends the countdown after at
        // most two numbers, and going out again brings damage instead of a new countdown.
        List<String> output = shrinkWith("countdownSound=\n", "tp player1 40 0", "borderxp setglobal 30", "borderxp setglobal 10",
                "wait 1.5", "tp player1 5 0", "wait 1.5", "tp player1 40 0", "wait 1.5");

        assertTrue(has(output, "You'll take damage in 5 seconds"));
        assertEquals(0, count(output, "[sound -> player1] minecraft:block.note_block.pling"));
        assertTrue(count(output, "[actionbar -> player1]") <= 2, String.join("\n", output));
        assertTrue(has(output, "[damage] player1 takes 1.0"), "with the countdown ended, outside again is damage");
    }

    @Test
    void aRespawnedPlayerIsProtectedForRespawnInvulnSeconds() throws Exception {
        // The respawn after the kill gives 3 s of protection: the shrink starts no countdown,
        // health is still 20 at 2.5 s, and damage comes once the protection ends.
        List<String> output = shrinkWith("respawnInvulnSeconds=3\n", "kill player1", "tp player1 40 0",
                "borderxp setglobal 30", "borderxp setglobal 10", "wait 2.5", "info player1", "wait 2");

        assertFalse(has(output, "outside the border"), "no countdown while protected");
        assertTrue(has(output, "health 20.0, at 40.00 / 0.00"), String.join("\n", output));
        assertTrue(has(output, "[damage] player1 takes 1.0"));
    }
}
