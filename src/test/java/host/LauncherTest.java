/*
 * Checks that the console's bare borderxp prints the full help while player1's help in chat is
 * exactly three lines.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {
    @TempDir
    Path folder;

    @Test
    void helpShowsTheConsoleEveryLineAndAPlayerWhoIsNoOperatorOnlyHisOwn() throws Exception {
        List<String> output = LauncherRun.run(folder, "borderxp", "join player1", "player1: borderxp help");

        // Substring count, so every line tagged [Server] in the session counts toward the ten.
        assertEquals(10, LauncherRun.count(output, "[Server] "));
        assertTrue(output.contains("[Server] BorderXP v1.0.0 - Commands"), String.join("\n", output));
        // Exact list equality, so extra, missing or reordered chat lines for player1 fail.
        assertEquals(List.of("[chat -> player1] BorderXP v1.0.0 - Commands",
                "[chat -> player1] /borderxp help - Show this help",
                "[chat -> player1] /borderxp timer - Toggle the actionbar timer"),
                output.stream().filter(line -> line.startsWith("[chat -> player1]")).toList());
    }
}
