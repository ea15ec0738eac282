/*
 * Lazily creates one instance bound to the application context, so it outlives any activity, and
 * exposes typed getters and savers over the "settings" file. Each save uses apply(), which updates
 * memory at once and writes to disk in the background, so a read right after a save returns the
 * new value.
 */
package com.dianping.movieheaven.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnedor.download.DownloadApplication;

/** The app's settings, kept in one SharedPreferences file of the application. */
public class PreferenceManager {
    private static PreferenceManager instance;
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps two first callers on different threads from creating separate instances.
     * DownloadApplication must exist before the first call.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager(DownloadApplication.getAppInstance());
        }
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getIntegerValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
