/*
 * Appends log lines to app_log.txt in external storage while the static ENABLED switch is on;
 * otherwise each log call returns at once. log(format, args) formats the message and hands it to
 * log(message). That method creates the file if it is missing and writes the text plus a newline,
 * opening and closing its own stream on every call.
 */
package co.cytero.core.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileLogger {

    public static boolean ENABLED = false;

    private static File getLogFile() {
        return new File(Environment.getExternalStorageDirectory(), "app_log.txt");
    }


    public static void resetLogs() {
     // Deletes the file whether or not logging is enabled, and ignores the returned boolean.
     getLogFile().delete();
    }

    private static void createFileIfNeeded(File file) {
        if (!ENABLED) return;
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                DPLog.e(e);
            }
        }
    }

    public static void log(String message, Object... args) {
        if (!ENABLED) return;
        log(String.format(message, args));
    }

    public static void log(String message) {
        if (!ENABLED) return;
        File file = getLogFile();
        createFileIfNeeded(file);
        // If the file could not be created, the message is dropped.
        if(file.exists()) {
            write(file, message, true);
        }
    }
    private static void write(File file, String text, boolean append) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);
            // getBytes encodes with the platform default charset.
            fos.write(text.getBytes());
            fos.write("\n".getBytes());
        } catch (IOException e) {
            DPLog.e(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    DPLog.e(e);
                }
            }
        }
    }
}
