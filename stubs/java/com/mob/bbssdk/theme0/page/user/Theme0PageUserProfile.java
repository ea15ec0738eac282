/* Stand-in for the forum SDK's user profile page: a label with the signed-in user (GUIManager) or
 * "未登录". */
package com.mob.bbssdk.theme0.page.user;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mob.bbssdk.gui.GUIManager;

public class Theme0PageUserProfile {
    private TextView label;

    /** The plain page needs no activity. */
    public void setActivity(Activity activity) {
    }

    public View onCreateView(Context context) {
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        return label;
    }

    public void onViewCreated(View view) {
        onResume();
    }

    /** Refreshes the label, as the user may have signed in or out meanwhile. */
    public void onResume() {
        GUIManager.User user = GUIManager.getCurrentUser();
        label.setText(user == null ? "未登录" : "用户 " + user.uid + (user.vip ? " (VIP)" : ""));
    }

    public void onPause() {
    }
}
