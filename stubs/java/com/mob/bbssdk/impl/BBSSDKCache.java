/* Stand-in for the forum SDK's BBSSDKCache: the access token is the signed-in user's (GUIManager). */
package com.mob.bbssdk.impl;

import com.mob.bbssdk.gui.GUIManager;

public class BBSSDKCache {
    private static final BBSSDKCache INSTANCE = new BBSSDKCache();

    public static BBSSDKCache getCacheInstance() {
        return INSTANCE;
    }

    public String getAccessToken() {
        GUIManager.User user = GUIManager.getCurrentUser();
        return user == null ? null : user.token;
    }
}
