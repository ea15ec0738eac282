/*
 * Turns byte counts into short size strings and encodes file paths for URLs.
 */
package com.dalvolor.utils;

import android.net.Uri;

import java.util.Locale;

public class FileUtils {
    private static final String[] UNITS = {"KB", "MB", "GB", "TB"};

    /** 512 -> "512B", 1536 -> "1.50KB". */
    public static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
        // 3221225472 becomes 3145728 KB, then 3072 MB, then 3 GB, giving "3.00GB". Locale.US keeps
        // the dot as the decimal separator.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    /** Percent-encodes a path for a file:// url, keeping the slashes. */
    public static String encodeFilePath(String path) {
        return Uri.encode(path, "/");
    }
}
