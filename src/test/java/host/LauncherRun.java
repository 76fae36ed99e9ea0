/*
 * Gives tests a scripted server session and substring checks over what it printed. run starts the
 * child, blocks until the started line appears, writes the script plus a final stop, then waits
 * for exit and for the reader thread to drain the output; count, has and assertHas then search
 * that list.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs the launcher as its own process in a world folder, with console lines piped in. */
public final class LauncherRun {
    private LauncherRun() {
    }

    public static List<String> run(Path folder, String... lines) throws Exception {
        return run(folder, null, lines);
    }

    /** Everything printed for the lines, which end with "stop"; afterStart runs once the server has started. */
    public static List<String> run(Path folder, Runnable afterStart, String... lines) throws Exception {
        // Same Java binary and classpath as the test JVM, started in the test's folder; stderr is
        // merged so errors land in the output list too.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.Launcher")
                .directory(folder.toFile()).redirectErrorStream(true).start();
        // Thread-safe list: the reader thread appends while the test thread may read it for a
        // failure message.
        List<String> output = new CopyOnWriteArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    output.add(line);
                    if (line.startsWith("[server] started")) started.countDown();
                }
            } catch (IOException ignored) {
                // The process has ended.
            }
        });
        reader.start();
        assertTrue(started.await(60, TimeUnit.SECONDS), "the launcher did not start: " + output);
        if (afterStart != null) afterStart.run();
        // Closing the writer ends the child's input after the appended stop line.
        try (Writer console = process.outputWriter(StandardCharsets.UTF_8)) {
            console.write(String.join("\n", lines) + "\nstop\n");
        }
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "the launcher did not stop");
        // The reader stops only at end of stream, so joining here means every line has been
        // collected.
        reader.join();
        return output;
    }

    public static int count(List<String> output, String part) {
        return (int) output.stream().filter(line -> line.contains(part)).count();
    }

    public static boolean has(List<String> output, String part) {
        return count(output, part) > 0;
    }

    public static void assertHas(List<String> output, String part) {
        assertTrue(has(output, part), "no line with '" + part + "' in\n" + String.join("\n", output));
    }
}
