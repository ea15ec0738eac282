/* Stand-in for the support library's FragmentActivity: a framework Activity whose support fragment manager hands on to getFragmentManager(). */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * Returns a new wrapper on each call, unlike the support library, which keeps one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
