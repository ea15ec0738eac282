package com.dianping.movieheaven.utils;

import com.dalvolor.utils.FileUtils;

import java.util.Locale;

public class StringUtils {

    /** A speed in bytes per second, e.g. "1.50MB/s". */
    public static String convertSpeed(long bytesPerSecond) {
        return FileUtils.getFormatSize(bytesPerSecond) + "/s";
    }

    /** A size in bytes, e.g. "1.50MB". */
    public static String convertSize(long size) {
        return FileUtils.getFormatSize(size);
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from an hour up. */
    public static String generateTime(long millis) {
        // Integer division drops the part below a second: 59999 ms gives 59 s, shown as "00:59".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // For example, 3725000 ms is 3725 s, shown as "01:02:05".
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Minutes stay under 60 here: 3599 s gives "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A remaining time in milliseconds, e.g. "剩余1小时5分", "剩余3分20秒", "剩余9秒". */
    public static String getTimeDes(long millis) {
        long seconds = millis / 1000;
        // From an hour up the seconds are dropped: 3725 s gives 1 hour 2 minutes.
        if (seconds >= 3600) {
            return "剩余" + seconds / 3600 + "小时" + seconds / 60 % 60 + "分";
        }
        if (seconds >= 60) {
            return "剩余" + seconds / 60 + "分" + seconds % 60 + "秒";
        }
        return "剩余" + seconds + "秒";
    }
}
