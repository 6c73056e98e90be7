/*
 * Checks the log writer thread against the app's cache directory. Each log type goes to its own
 * "<type>_Logs.txt" under TaxiPlexerLogs, and each entry is appended after a blank line. A file
 * grown too large loses its oldest text. The writer is started before any write and interrupted at
 * the end.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileWriter_ITCTest {

    /**
     * Polls 200 times at 25 ms, about five seconds, because the writer thread writes later. It
     * returns the text only once the file ends with the expected entry.
     */
    private static String waitForFile(File file, String ending) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (file.exists()) {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                if (text.endsWith(ending)) return text;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + ending + " in " + file);
    }

    @Test
    public void writesEachTypeToItsOwnFileAndDropsTheOldestPastOneMegabyte() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "TaxiPlexerLogs");
        File log = new File(dir, "Trip_Logs.txt");
        char[] old = new char[1000000];
        Arrays.fill(old, 'a');
        // Positions 300000 to 999999 become 'b', so only the oldest 300,000 chars are 'a' and any
        // kept tail starts with 'b'.
        Arrays.fill(old, 300000, 1000000, 'b');
        dir.mkdirs();
        Files.write(log.toPath(), new String(old).getBytes(StandardCharsets.UTF_8));

        FileWriter_ITC writer = new FileWriter_ITC(RuntimeEnvironment.getApplication());
        writer.start();
        try {
            writer.WriteinLogFile("Trip", "a^b");
            String text = waitForFile(log, "a^b");
            // Expects the last 700,000 old chars plus the 5-char entry "\n\na^b": 700,005 in all.
            assertEquals(700000 + "\n\na^b".length(), text.length());
            assertTrue(text.startsWith("bbb"));

            writer.WriteinLogFile("SoftMeterLogs", "tick");
            assertEquals("\n\ntick", waitForFile(new File(dir, "SoftMeterLogs_Logs.txt"), "tick"));
            // Expects the Trip and SoftMeterLogs files only.
            assertEquals(2, FileWriter_ITC.getAllFiles().length);
        } finally {
            writer.interrupt();
        }
    }
}
