/*
 * Tests Restarter by building a fake application in a temporary folder: stop and run shell scripts
 * that leave marker files, old files named in to_be_deleted.txt, and new files in temp. Restarter
 * then runs as a separate JVM in that folder, and the test checks every effect. A second test
 * checks that writeToFile reports success as a boolean.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestarterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void finishesTheUpdate() throws Exception {
        Path app = folder.getRoot().toPath();
        script(app.resolve("stop.sh"), "stopped");
        script(app.resolve("run.sh"), "started");
        Files.write(app.resolve("old1.jar"), new byte[] {1});
        Files.write(app.resolve("old2.txt"), new byte[] {2});
        // Names the files Restarter must delete, one per line; the list itself must be gone
        // afterwards too.
        Files.write(app.resolve("to_be_deleted.txt"), "old1.jar\nold2.txt\n".getBytes());
        Path temp = Files.createDirectory(app.resolve("temp"));
        Files.write(temp.resolve("new1.jar"), new byte[] {3});
        Files.write(temp.resolve("new2.txt"), new byte[] {4});

        // main ends in System.exit, so Restarter runs as a process of its own in the application's folder
        String classes = new File(Restarter.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Uses the JVM from java.home with the test's class folder as classpath; inheritIO puts
        // the child's output in the test log.
        Process restarter = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes, "Restarter")
                .directory(app.toFile()).inheritIO().start();
        // waitFor returns false after 60 seconds without an exit, failing the test instead of
        // hanging it.
        assertTrue(restarter.waitFor(60, TimeUnit.SECONDS));

        assertTrue(Files.exists(app.resolve("stopped")));
        assertFalse(Files.exists(app.resolve("old1.jar")));
        assertFalse(Files.exists(app.resolve("old2.txt")));
        assertFalse(Files.exists(app.resolve("to_be_deleted.txt")));
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(app.resolve("new1.jar")));
        assertArrayEquals(new byte[] {4}, Files.readAllBytes(app.resolve("new2.txt")));
        // Expects temp to still exist but be empty; list() would give null for a missing folder.
        assertArrayEquals(new String[0], temp.toFile().list());
        // run.sh is started just before the process exits
        for (int i = 0; i < 100 && !Files.exists(app.resolve("started")); i++) {
            // Polls up to 100 times at 100 ms, about ten seconds in all.
            Thread.sleep(100);
        }
        assertTrue(Files.exists(app.resolve("started")));
    }

    @Test
    public void writeToFileSaysWhetherItCould() throws Exception {
        File marker = new File(folder.getRoot(), "x_x_x");
        assertTrue(Restarter.writeToFile(marker.getPath(), new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(marker.toPath()));
        // The parent folder "missing" doesn't exist, so the write fails and false is expected.
        assertFalse(Restarter.writeToFile(new File(folder.getRoot(), "missing/x_x_x").getPath(), new byte[] {1}));
    }

    private static void script(Path path, String marker) throws Exception {
        // touch works relative to the script's working directory, which the assertions expect to
        // be the application folder.
        Files.write(path, ("#!/bin/sh\ntouch " + marker + "\n").getBytes());
        path.toFile().setExecutable(true);
    }
}
