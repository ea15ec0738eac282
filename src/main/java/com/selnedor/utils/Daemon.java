package com.selnedor.utils;

import android.os.HandlerThread;
import android.os.Looper;

/** One background thread with a Looper, started on first use, for work handlers. */
public class Daemon {
    private static HandlerThread thread;

    /**
     * Synchronized so that concurrent first calls start only one thread. getLooper waits until the
     * thread's Looper exists.
     */
    public static synchronized Looper looper() {
        if (thread == null) {
            thread = new HandlerThread("daemon");
            thread.start();
        }
        return thread.getLooper();
    }
}
