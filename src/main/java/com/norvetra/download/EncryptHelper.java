/*
 * Wraps native methods from the flashapp library in static helpers that return nothing, or an
 * empty string, when the library did not load. The static block tries the load once, when the
 * class is initialised, and sets loaded only on success. Every public method checks that flag
 * before it calls native code.
 */
package com.norvetra.download;

import android.content.Context;

public class EncryptHelper {
    public static void setCrashPath(String path) {
        if (loaded) {
            native_set_crash_path(path);
        }
    }

    public static String getAbi() {
        return loaded ? native_abi() : "";
    }

    public static String runTask(Context context, byte[] bytes) {
        return loaded ? native_run_task(context, bytes) : "";
    }

    public static String encryptWithFlag(int flag, String p1, String p2, String p3, boolean isFFmpeg) {
        if (loaded) {
            // Null arguments become empty strings before they reach native code, and a null result
            // also ends as an empty string.
            byte[] data = native_encrypt(flag, orEmpty(p1), orEmpty(p2), orEmpty(p3), isFFmpeg);
            if (data != null) {
                // new String(byte[]) decodes with the platform default charset.
                return new String(data);
            }
        }
        return "";
    }

    public static String encrypt(int flag, String p1, String p2, String p3) {
        if (loaded) {
            byte[] data = native_encrypt(flag, orEmpty(p1), orEmpty(p2), orEmpty(p3), false);
            if (data != null) {
                return new String(data);
            }
        }
        return "";
    }

    private static String orEmpty(String arg) {
        return arg == null ? "" : arg;
    }

    private static boolean loaded;

    private static native String native_abi();

    private static native byte[] native_encrypt(int flag, String p1, String p2, String p3, boolean isFFmpeg);

    private static native void native_set_crash_path(String path);

    private static native String native_run_task(Context context, byte[] data);

    static {
        // Error is caught as well as Exception because a missing library throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("flashapp");
            loaded = true;
        } catch (Exception | Error ignore) {
            ignore.printStackTrace();
        }
    }
}
