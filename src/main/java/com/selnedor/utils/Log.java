package com.selnedor.utils;

/** Short logcat calls; the one-argument forms use the tag "selnedor". */
public class Log {
    /**
     * The tag used by the one-argument forms. Filter logcat by it.
     */
    private static final String TAG = "selnedor";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
