/*
 * Restarts an application in place, showing progress in a small window. After a pause it runs a
 * stop script if one exists, deletes each file listed in to_be_deleted.txt, copies everything from
 * ./temp into the working directory, empties ./temp, and then launches a run script. The shell
 * commands and script names are chosen from the os.name property. Any exception is printed and the
 * process still ends with exit code 0.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class Restarter {

    private static final String OS_WIN   = "Windows";
    private static final String OS_LINUX = "Linux";

    /**
     * Windows commands go through cmd /c, because copy and del are shell built-ins.
     */
    private static final String[] copy_win ={"cmd", "/c", "copy", ".\\temp\\*.*", "."};
    private static final String[] del_win  ={"cmd", "/c", "del", "/q", ".\\temp\\*.*"};

    // Run through a shell so that the wildcard and the redirections are interpreted
    private static final String[] copy_linux = {"sh", "-c", "cp ./temp/* . >/dev/null 2>/dev/null"};
    private static final String[] del_linux  = {"sh", "-c", "rm ./temp/* >/dev/null 2>/dev/null"};

    public static void main (String[] args) {
        try {
            String restartFilePath = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + "x_x_x";
            final String OS = System.getProperty("os.name");
            String[] copy = null;
            String[] del  = null;
            String stopSc = "";
            String runSc  = "";

            // On a system that is neither Windows nor Linux, copy stays null, so
            // runtime.exec(copy) throws, and the catch block prints the error before the exit.
            if (OS.startsWith(OS_WIN)) {
                copy  = copy_win;
                del   = del_win;
                stopSc= "stop.bat";
                runSc = "run.bat";
            }
            else if (OS.startsWith(OS_LINUX)) {
                copy  = copy_linux;
                del   = del_linux;
                stopSc= "./stop.sh";
                runSc = "./run.sh";
            }

            long numDels = 0;
            long numRecords = 0;

            // Wait longer when the marker file in the temp directory cannot be written
            int sleepTime = 2500;
            // The marker write is a probe of the temp directory; if it fails, the pause becomes
            // 15000 ms instead of 2500 ms.
            if (writeToFile(restartFilePath, new byte[] {1,2,3}) == false)
                sleepTime = 15000;

            final RestarterProgressFrame prozorce = new RestarterProgressFrame("Restarter");
            prozorce.setVisible(true);

            Thread.sleep(sleepTime);

            BufferedReader in = null;
            Process p = null;

            File stopScript = new File(stopSc);
            // The stop script is started but not waited for; only the earlier sleep gives the old
            // process time to stop.
            if (stopScript.exists()) {
                p = Runtime.getRuntime().exec(stopSc);
            }

            File toBeDeleted = new File("to_be_deleted.txt");
            if (toBeDeleted.exists()) {
                // Lines are counted first so that progress can be a fraction of the total; for
                // example, after 1 of 4 records, Math.round(0.25 * 100) = 25.
                try (Stream<String> lines = Files.lines(Paths.get(toBeDeleted.getAbsolutePath()))) {
                    numRecords = lines.count();
                }
                // An empty list file is left in place, because it is only deleted after its
                // records are processed.
                if (numRecords > 0) {
                    String deleteRecord;
                    in = new BufferedReader(new FileReader(toBeDeleted));
                    while ((deleteRecord = in.readLine()) != null) {
                        // Each record is a path relative to the working directory. numDels counts
                        // attempts whether or not delete succeeded.
                        new File("." + File.separator + deleteRecord).delete();
                        numDels += 1;
                        prozorce.setValueProgressBar(Math.round((float) numDels / numRecords * RestarterProgressFrame.PROGRESS_MAXIMUM));
                    }
                    in.close();
                    toBeDeleted.delete();
                }
            }

            prozorce.setValueProgressBar(RestarterProgressFrame.PROGRESS_MINIMUM);
            prozorce.setTitleOfBorder("Kopiranje i brisanje temp direktorija...");
            Runtime runtime = Runtime.getRuntime();

            // Copy must finish before the temp files are deleted, so each command is awaited with
            // waitFor.
            p = runtime.exec(copy);
            p.waitFor();
            prozorce.setValueProgressBar(50);

            p = runtime.exec(del);
            p.waitFor();
            prozorce.setValueProgressBar(RestarterProgressFrame.PROGRESS_MAXIMUM);
            prozorce.setTitleOfBorder("Pokretanje aplikacije...");

            Thread.sleep(2000);

            p = Runtime.getRuntime().exec(runSc);


            // ugasi closes the frame with EXIT_ON_CLOSE, which ends the JVM; System.exit covers
            // the error path.
            prozorce.ugasi();
            Thread.sleep(10000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        System.exit(0);
    }

    /**
     * Creates or truncates the file at path and writes data; it returns false instead of throwing
     * when the file cannot be opened or written.
     */
    public static boolean writeToFile(String path, byte[] data) {

        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.close();

            return true;
        }
        catch (FileNotFoundException fnfe) {
            return false;
        }
        catch (IOException ioe) {
            return false;
        }
    }
}
