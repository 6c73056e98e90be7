/*
 * Queues log messages from any thread and writes them on this background thread into one text file
 * per message type, under a folder in the app cache directory. WriteinLogFile joins type and text
 * with a separator, adds the entry to a shared static list and wakes the thread. run empties that
 * list under its lock, splits each entry back and passes it to writeLogFile, then waits while the
 * list is empty. Each write sets the static directory path that getAllFiles later reads.
 */
package ralleren.ncs;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

class FileWriter_ITC extends Thread {


    /**
     * Shared by every instance and guarded by its own monitor; each entry is a type and a message
     * joined by the character (char) 94.
     */
    private static final ArrayList<String> msgs_to_log = new ArrayList<>();
    private static File FileDocDirectoryPath;
    private Context cntxt ;

    FileWriter_ITC(final Context ctx) {
        cntxt = ctx;
    }

    @Override
    public void run() {

        while (!Thread.interrupted()) {

            synchronized (msgs_to_log) {

                if (!msgs_to_log.isEmpty()) {

                    try {
                        for (String msg : msgs_to_log) {

                            // Splits at the first separator only, so a message that itself
                            // contains the separator is kept whole, while the type must not
                            // contain it; type "Error" goes to "Error_Logs.txt".
                            writeLogFile(msg.split("\\" + String.valueOf((char) 94), 2)[0], msg.split("\\" + String.valueOf((char) 94), 2)[1]);
                        }
                        // Runs only after the whole batch is written; the lock is held all the
                        // while, so WriteinLogFile callers block until the batch ends.
                        msgs_to_log.clear();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    try {
                        msgs_to_log.notifyAll();
                        // Releases the lock until WriteinLogFile adds an entry and notifies.
                        msgs_to_log.wait();

                    } catch (InterruptedException e) {
                        Log.w("FileWriter_ITC", "wait on msgs_to_log interrupted");
                        // interrupted: stop, as the loop does when interrupted while writing
                        break;
                    }
                }
            }
        }
    }

    void WriteinLogFile(String msgType, String pMessage) {

        synchronized (msgs_to_log) {
            msgs_to_log.add(msgType + (char) 94 + pMessage);
            msgs_to_log.notifyAll();
        }
    }


    private void writeLogFile(String msgType, String pMessage) {

        SetDirectoryPath();

        String ErrorLogFile = msgType + "_Logs.txt";
        File log = new File(FileDocDirectoryPath, ErrorLogFile);

        try {
            FileWriter fw;

            if (log.exists()) {
                // Below 1000000 in length the file is appended to; otherwise its first 1000000
                // chars are read and the file is rewritten with the 700000 chars from offset
                // 300000 on, dropping the oldest part before the new entry is added.
                if (log.length() < 1000000) {
                    fw = new FileWriter(log, true);

                } else {

                    char[] charr = new char[1000000];
                    FileReader fileReader = new FileReader(log);
                    fileReader.read(charr, 0, 1000000);
                    fileReader.close();
                    fw = new FileWriter(log, false);
                    fw.write(charr, 300000, 700000);
                }
            } else {
                fw = new FileWriter(log, false);
            }
            fw.write("\n\n" + pMessage);
            fw.flush();
            fw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void SetDirectoryPath() {

        String documentDirectoryPath = "/TaxiPlexerLogs/" ;
        FileDocDirectoryPath = new File(cntxt.getCacheDir() + documentDirectoryPath);

        if (!FileDocDirectoryPath.exists() || !FileDocDirectoryPath.isDirectory())
            FileDocDirectoryPath.mkdir();
    }

    static File[] getAllFiles (){
        // Returns null before any write in this process has set the directory, or when the
        // directory is empty.
        if (FileDocDirectoryPath != null && FileDocDirectoryPath.list() != null && FileDocDirectoryPath.list().length > 0) {

            return FileDocDirectoryPath.listFiles();
        }

        return  null;
    }
}
