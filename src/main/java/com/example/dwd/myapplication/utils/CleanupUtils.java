package com.example.dwd.myapplication.utils;

import android.content.Context;
import android.os.PowerManager;

import com.dianping.movieheaven.utils.PreferenceManager;

import java.io.File;

/** Leaving the main screen: drops temporary copies and applies the "keep CPU awake" setting. */
public class CleanupUtils {

    /**
     * The setting is stored under this key in the shared PreferenceManager, read and written
     * below.
     */
    private static final String KEY_CPU_WAKEUP = "cpu_wakeup";
    private static PowerManager.WakeLock wakeLock;

    /** Deletes the copies UriUtils made of picked files, then applies the CPU wake-up setting. */
    public static void cleanup(Context context) {
        // listFiles gives null when the folder cannot be read, and then nothing is deleted.
        File[] copies = UriUtils.copyDir(context).listFiles();
        if (copies != null) {
            for (File f : copies) {
                // A failed delete is ignored, and the file stays until the next cleanup.
                f.delete();
            }
        }
        applyCpuWakeup(context);
    }

    public static boolean isCpuWakeupEnabled() {
        return PreferenceManager.getInstance().getBooleanValue(KEY_CPU_WAKEUP, false);
    }

    public static void setCpuWakeupEnabled(boolean enabled) {
        PreferenceManager.getInstance().saveBoolean(KEY_CPU_WAKEUP, enabled);
    }

    /** Holds a partial wake lock while the setting is on, so downloads go on with the screen off. */
    public static synchronized void applyCpuWakeup(Context context) {
        if (isCpuWakeupEnabled()) {
            // Only one lock is held at a time. While one is held, a repeat call does nothing, so
            // acquire is never counted twice.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "download:cpu");
                wakeLock.acquire();
            }
        } else if (wakeLock != null) {
            // Cleared after release, so turning the setting on again creates and acquires a fresh
            // lock.
            wakeLock.release();
            wakeLock = null;
        }
    }
}
