/*
 * Reports whether the active network is connected and, if so, whether it is Wi-Fi or mobile.
 * isWifi and isMobile check isConnected first, so their second activeNetwork lookup runs only
 * after a connected network was found.
 */
package com.dalvolor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        return isConnected(context) && activeNetwork(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        return isConnected(context) && activeNetwork(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
