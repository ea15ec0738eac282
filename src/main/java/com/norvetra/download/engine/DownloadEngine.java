/*
 * Lazily created process-wide singleton that holds the IDownloadEngine passed to init. getEngine
 * returns that engine, or null until init has been called.
 */
package com.norvetra.download.engine;

import android.content.Context;

public class DownloadEngine {

    private static volatile DownloadEngine instance;

    public DownloadEngine(Context context){

    }

    public static DownloadEngine instance(Context context) {
        if (instance == null) {
            synchronized (DownloadEngine.class) {
                if (instance == null) {
                    // Passes the application context, although the constructor ignores it.
                    instance = new DownloadEngine(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    IDownloadEngine engine;


    public void init(IDownloadEngine engine) {
        this.engine = engine;
    }

    public static IDownloadEngine getEngine(Context context) {
        return instance(context).engine;
    }

}
