/*
 * Checks that a video keeps playing in a floating window after the player activity is left, and
 * how that window reacts to dragging, screen lock, closing and a missing overlay permission.
 * floatWindow finds the window among the views held by Robolectric's window manager, and touch
 * sends raw touch events to it. The float window service is created by hand and its binder
 * registered for bindService, so the player's bind reaches that instance.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.videoview.FloatVideoWindowService;
import com.selnedor.videoview.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import tcking.github.com.giraffeplayer.IjkVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * Returns the window-manager view with the small_size_preview id, or null once it has been
     * removed.
     */
    private static View floatWindow(Application app) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.getId() == R.id.small_size_preview) return v;
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0, since only the action and position
        // matter to the drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void leavingThePlayerKeepsPlayingInTheFloatWindowUntilClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppLauncher.startApp();
        // With both the little-window setting and the overlay permission on, leaving the player
        // opens the float window.
        PreferenceManager.getInstance().saveBoolean("switchLittleWindow", true);
        ShadowSettings.setCanDrawOverlays(true);
        // The system creates the float window service the player binds.
        ServiceController<FloatVideoWindowService> service = Robolectric.buildService(FloatVideoWindowService.class).create();
        // Without this mapping, Robolectric would not hand the service's binder to the player's
        // bindService call.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatVideoWindowService.class), service.get().onBind(null));

        ActivityController<VideoPlayActivity> player = VideoTest.play(main, VideoTest.task("http://video.test/float.mp4", "float.mp4", 3, 600).getUrl());
        IjkVideoView video = VideoTest.videoView(player.get()).getVideoView();
        // Pausing and stopping the player is how leaving it looks, and the looper run gives the
        // window time to be added.
        player.pause().stop();
        AppLauncher.runLooper(300);
        View window = floatWindow(app);
        assertNotNull(window);
        assertTrue(video.isPlaying());

        // Dragging moves the window.
        touch(window, MotionEvent.ACTION_DOWN, 10, 10);
        touch(window, MotionEvent.ACTION_MOVE, 60, 90);
        touch(window, MotionEvent.ACTION_UP, 60, 90);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
        // The move from (10,10) to (60,90) is 50 across and 80 down, and those are the coordinates
        // asserted for the window.
        assertEquals(50, at.x);
        assertEquals(80, at.y);

        // Screen off pauses it; unlocking resumes it because the float window is open.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppLauncher.runLooper(100);
        assertFalse(video.isPlaying());
        // ACTION_USER_PRESENT is the unlock broadcast, and playback resumes only because the float
        // window is still open.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppLauncher.runLooper(100);
        assertTrue(video.isPlaying());

        // Close: playback pauses and the service is unbound; the system then destroys it.
        ((ViewGroup) window).getChildAt(1).performClick();
        // Clicking the window's second child closes it, and playback stops at once.
        assertFalse(video.isPlaying());
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
        // The window disappears only when the service is destroyed, which the test does itself
        // after the unbind.
        service.destroy();
        assertNull(floatWindow(app));

        // Without the overlay permission, coming back to the player asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        // restart takes the player through its return path, which checks the overlay permission
        // again.
        player.restart();
        ShadowActivity.IntentForResult ask = shadowOf(player.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        // 1000 is the request code the result is delivered with below.
        assertEquals(1000, ask.requestCode);
        assertEquals("使用本应用需要您开启悬浮窗权限，请前往设置。", ShadowToast.getTextOfLatestToast());
        // Back from the settings without granting it, the player doesn't open them again.
        shadowOf(player.get()).clearNextStartedActivities();
        player.stop().restart();
        // A cancelled result with the permission still off must not raise a second settings
        // request.
        shadowOf(player.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(player.get()).getNextStartedActivityForResult());
    }
}
