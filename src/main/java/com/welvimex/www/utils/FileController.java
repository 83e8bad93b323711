/*
 * Appends debug lines to a single log file through a lazily created singleton. init must run first
 * to choose the file; until then writeToLogFile returns without writing. All methods are
 * synchronized, so lines from different threads do not interleave.
 */
package com.welvimex.www.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 调试日志文件：应用外部files目录（取不到时为内部files目录）下的 WELVIMEX_log.txt
 */
public class FileController {

    private static FileController fileController;
    private File logFile;

    public static synchronized FileController getFileControl() {
        if (fileController == null) {
            fileController = new FileController();
        }
        return fileController;
    }

    public synchronized void init(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null when external storage is unavailable, so the file
        // then goes to the internal files directory.
        logFile = new File(dir == null ? context.getFilesDir() : dir, "WELVIMEX_log.txt");
    }

    public synchronized void writeToLogFile(String text) {
        if (logFile == null) return;
        // The file is opened in append mode on each call and closed by try-with-resources. A
        // failure only prints a stack trace.
        try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
