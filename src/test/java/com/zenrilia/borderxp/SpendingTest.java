/*
 * Checks, through scripted console sessions, how the borderxp settings for enchanting, anvil use,
 * clearing the fractional bar and death retention change one player's XP. Each test runs a fresh
 * launcher in its own temporary folder and only asks whether an expected line appears somewhere in
 * the output.
 */
package com.zenrilia.borderxp;

import static host.LauncherRun.assertHas;
import static host.LauncherRun.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpendingTest {
    @TempDir
    Path folder;

    @Test
    void aFreeEnchantKeepsTheLevelAndClearsTheProgress() throws Exception {
        // 100 XP means level 7 plus 9 of the 21 points toward level 8, shown as progress 0.429;
        // the free enchant keeps level 7 but drops those 9 points, leaving total XP 91.
        List<String> output = run(folder, "join player1", "xp player1 100", "borderxp set xp-loss-enchant false",
                "enchant player1 3", "wait 0.2", "info player1");

        assertHas(output, "[Server] Enchanting XP loss: OFF (level cost is free)");
        assertHas(output, "[info] player1: level 7, progress 0.000, total XP 91");
    }

    @Test
    void eachFlagActsOnItsOwnMenuAndTheProgressCostIsOptional() throws Exception {
        List<String> output = run(folder, "join player1", "xp player1 100", "borderxp set xp-loss-anvil false",
                "borderxp set xp-free-spend-reset-progress false", "enchant player1 2", "wait 0.2", "info player1",
                "anvil player1 3", "wait 0.2", "info player1", "wait 1.5", "borderxp status");

        assertHas(output, "[Server] Anvil XP loss: OFF (level cost is free)");
        assertHas(output, "[Server] Free XP spending clears the fractional XP bar: OFF");
        assertHas(output, "[info] player1: level 5, progress 0.429");
        assertHas(output, "[info] player1: level 5, progress 0.429");
        assertHas(output, "group level 5 (progress 0.429) | mode max | diameter 10");
    }

    @Test
    void aPlayerWhoDiesComesBackWithTheRetainedShare() throws Exception {
        // A retain share of 0.5 turns 100 XP into 50, which is level 4 plus 10 of 15 points
        // (0.667); share 1 keeps all 100, and 2 is refused by the argument's upper bound of 1.0.
        List<String> output = run(folder, "join player1", "xp player1 100", "borderxp set deathretain 0.5",
                "kill player1", "info player1", "borderxp set deathretain 0", "kill player1", "info player1",
                "xp player1 100", "borderxp set deathretain 1", "kill player1", "info player1", "borderxp set deathretain 2");

        assertHas(output, "[Server] deathRetainMultiplier set to 0.50");
        assertHas(output, "[info] player1: level 4, progress 0.667, total XP 50");
        assertHas(output, "[info] player1: level 0, progress 0.000, total XP 0");
        assertHas(output, "[info] player1: level 7, progress 0.429, total XP 100");
        assertHas(output, "[Server] ! Double must not be more than 1.0, found 2.0");
    }
}
