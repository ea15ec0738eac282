/*
 * Writes an InputStream to a path in 8 KB chunks. It creates the parent folders first and reports
 * success as a boolean instead of throwing.
 */
package com.selnedor.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIOUtils {

    /** Copies the stream into the file (made with its folders), closing both; false on failure. */
    public static boolean writeFileFromIS(String filePath, InputStream is) {
        File file = new File(filePath);
        // The result of mkdirs is ignored. A folder that cannot be made shows up as the
        // FileNotFoundException from FileOutputStream, which is caught below as an IOException.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
