/* Stand-in for the support library's LinearLayoutManager: the vertical list layout of RecyclerView. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;

    /**
     * The context is ignored and items stay vertical whatever orientation is asked for.
     */
    public LinearLayoutManager(Context context) {
    }
}
