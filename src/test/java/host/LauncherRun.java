package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the launcher as its own process in a world folder, with console lines piped in. */
public final class LauncherRun {
    private LauncherRun() {
    }

    /** Everything the launcher printed for the lines, which end with "stop". */
    public static List<String> run(Path folder, String... lines) throws IOException, InterruptedException {
        Path input = folder.resolve("console.txt");
        Files.writeString(input, String.join("\n", lines) + "\nstop\n");
        Path output = folder.resolve("output.txt");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.Launcher")
                .directory(folder.toFile()).redirectInput(input.toFile()).redirectErrorStream(true)
                .redirectOutput(output.toFile()).start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "the launcher did not stop");
        return Files.readAllLines(output, StandardCharsets.UTF_8);
    }

    public static int count(List<String> output, String part) {
        return (int) output.stream().filter(line -> line.contains(part)).count();
    }
}
