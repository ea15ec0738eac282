/*
 * Holds a process-wide context, app id, channel and Retrofit instance that init sets. The getters
 * throw a RuntimeException until init has run.
 */
package com.selnedor;

import android.content.Context;

import retrofit2.Retrofit;

public class GlobalConfig {
    private static Context context;

    private static int appId;

    /**
     * Public and read directly, so it skips the init check and reads 0 before init.
     */
    public static int channel;

    private static Retrofit retrofit;

    public static volatile boolean initialized;

    public static void init(Context context, int appId, int channel, Retrofit retrofit) {
        GlobalConfig.context = context;
        GlobalConfig.appId = appId;
        GlobalConfig.retrofit = retrofit;
        GlobalConfig.channel = channel;
        // Set last, so a thread that sees the volatile flag as true also sees the fields written
        // before it.
        initialized = true;
    }

    public static Context getContext() {
        if (!initialized) {
            throw new RuntimeException("init first!!");
        }
        return context;
    }

    public static int getAppId() {
        if (!initialized) {
            throw new RuntimeException("init first!!");
        }
        return appId;
    }

    public static Retrofit getRetrofit() {
        if (!initialized) {
            throw new RuntimeException("init first!!");
        }
        return retrofit;
    }

}
