/*
 * Reports screen-on, screen-off and user-present broadcasts to a single ScreenListener. start
 * stores the listener and registers one receiver for those three actions on the given context. It
 * then reports the current screen state from PowerManager, so the listener learns the state
 * without waiting for the next change. stop unregisters that same receiver, which was created once
 * in the constructor. The receiver and the initial report both read the listener field, so start
 * must set it before any broadcast can arrive.
 */
package com.selnedor.videoview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenMonitor {

    private Context context;
    private ScreenReceiver receiver;
    private ScreenListener listener;

    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * Dispatches on the intent action and ignores any action other than the three registered ones.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }

    /**
     * The receiver is built once here so that stop unregisters exactly the instance that start
     * registered.
     */
    public ScreenMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
    }

    public void start(ScreenListener listener) {
        this.listener = listener;
        registerReceiver();
        notifyScreenState();
    }

    /**
     * Pairs with start: Android throws IllegalArgumentException when unregistering a receiver that
     * is not currently registered.
     */
    public void stop() {
        unregisterReceiver();
    }

    @SuppressLint("NewApi")
    private void notifyScreenState() {
        if (context == null) return;
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Only on or off is reported at start; user-present comes only from a broadcast.
        if (powerManager.isScreenOn()) {
            if (null != listener) {
                listener.onScreenOn();
            }
        } else {
            if (null != listener) {
                listener.onScreenOff();
            }
        }
    }

    private void registerReceiver() {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (context != null) {
            context.unregisterReceiver(receiver);
        }
    }

}
