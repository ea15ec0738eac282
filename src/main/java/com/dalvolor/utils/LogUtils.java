package com.dalvolor.utils;

import android.util.Log;

import com.dianping.logan.Logan;

/** Warnings to logcat and to the Logan log file (type 1 app, 2 engine). */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void w(String log) {
        // Type 1 is the default.
        w(log, 1);
    }

    public static void w(String log, int type) {
        Log.w(TAG, log);
        // Also goes to Logan, so the warning reaches the log file that feedback uploads.
        Logan.w(log, type);
    }
}
