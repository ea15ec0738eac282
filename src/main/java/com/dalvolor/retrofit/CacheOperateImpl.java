package com.dalvolor.retrofit;

import android.content.Context;

/** The response-cache hook handed to CacheCallAdapterFactory; no service asks for cached calls. */
public class CacheOperateImpl {

    /**
     * Each call returns a new, separate instance.
     */
    public static CacheOperateImpl createInstance(Context context) {
        return new CacheOperateImpl();
    }
}
