/*
 * Holds two constant strings that identify an app and an ad placement.
 */
package com.selnedor.videoview;

public class AdConfig {
    public final static String AppId = "YOUR_APP_ID";
    public final static String AdPlacementId = "YOUR_AD_PLACEMENT_ID";
}
