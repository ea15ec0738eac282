/* Stand-in for the forum SDK's ToastUtils over android.widget.Toast. */
package com.mob.bbssdk.gui.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
