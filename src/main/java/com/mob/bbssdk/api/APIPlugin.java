/*
 * Keeps a plugin server URL and a plugin-mode flag as static state shared by every caller in the
 * process, each read and replaced through its own static accessor.
 */
package com.mob.bbssdk.api;

/**
 * API插件模式
 *
 */
public class APIPlugin {

    private static String strPluginServerUrl = "http://203.0.113.10/utf8_x33/plugin.php";
    /**
     * Defaults to false, so plugin mode stays off until it is set.
     */
    private static boolean enablePluginMode = false;

    public static String getPluginServerUrl()
    {
        return strPluginServerUrl;
    }

    public static void setPluginServerUrl(String strPluginServerUrl) { APIPlugin.strPluginServerUrl = strPluginServerUrl; }

    public static boolean isEnablePluginMode(){
        return enablePluginMode;
    }

    public static void setEnablePluginMode(boolean enablePluginMode){
        APIPlugin.enablePluginMode = enablePluginMode;
    }
}
