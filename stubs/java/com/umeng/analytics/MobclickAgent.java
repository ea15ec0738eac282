/* Stand-in for Umeng analytics: nothing is reported; the signed-in profile id is kept. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static String profileId;

    public static void onProfileSignIn(String userId) {
        profileId = userId;
    }
}
