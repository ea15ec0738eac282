/*
 * Tells registered monitors when the app as a whole moves to the foreground or background, and
 * remembers the most recently resumed activity. A counter rises on each activity start and falls
 * on each stop. Rising from zero fires applicationEnterForeground, and falling to zero fires
 * applicationEnterBackground.
 */
package com.selnedor.download;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Duplicates are kept, so a monitor added twice is notified twice, and remove drops only one
     * occurrence.
     */
    private List<ApplicationSwitchMonitor> mApplicationSwitchMonitors = new ArrayList<ApplicationSwitchMonitor>();

    private short switchCount = 0;

    /**
     * Weak so a finished activity can be collected; null until the first resume.
     */
    public WeakReference<Activity> currentActivity = null;

    public void addApplicationSwitchMonitor(ApplicationSwitchMonitor applicationSwitchMonitor) {
        if (applicationSwitchMonitor == null) {
            return;
        }
        mApplicationSwitchMonitors.add(applicationSwitchMonitor);
    }

    public void removeApplicationSwitchMonitor(ApplicationSwitchMonitor applicationSwitchMonitor) {
        if (applicationSwitchMonitor == null) {
            return;
        }
        mApplicationSwitchMonitors.remove(applicationSwitchMonitor);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1), B stops (1
        // to 0, background).
        if (switchCount <= 0) {
            switchCount = 0;
            for (ApplicationSwitchMonitor monitor : mApplicationSwitchMonitors) {
                monitor.applicationEnterForeground();
            }
        }
        switchCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (null != this.currentActivity) {
            this.currentActivity.clear();
        }
        this.currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        switchCount--;
        // Reset to zero so an unmatched stop cannot leave the count negative.
        if (switchCount <= 0) {
            switchCount = 0;
            for (ApplicationSwitchMonitor monitor : mApplicationSwitchMonitors) {
                monitor.applicationEnterBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
