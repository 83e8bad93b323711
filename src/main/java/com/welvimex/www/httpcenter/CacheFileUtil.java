/*
 * Copies a stream into a file under a cache folder, 1 KB at a time, and hands back the file's
 * absolute path.
 */
package com.welvimex.www.httpcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheFileUtil {

    private CacheFileUtil() {
    }

    /**
     * Writes the stream to cacheDirPath/cacheFileName, creating the folder, and returns the file's
     * path, or null if writing fails. The stream is closed.
     */
    public static String cacheFile(String cacheDirPath, String cacheFileName, InputStream in) {
        File file = new File(cacheDirPath, cacheFileName);
        // If the folder cannot be made, opening the output below throws and the method returns
        // null.
        file.getParentFile().mkdirs();
        // try-with-resources closes both streams even on failure; an existing file with the same
        // name is overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
