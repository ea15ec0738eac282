/* Stand-in for the forum SDK's main forum view: the forum is a service not rebuilt, so it shows a
 * plain "论坛" label. */
package com.mob.bbssdk.theme0.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Theme0MainView extends FrameLayout {

    public Theme0MainView(Context context) {
        this(context, null);
    }

    public Theme0MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("论坛");
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** No forum server: nothing to load. */
    public void loadData() {
    }
}
