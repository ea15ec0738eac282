/*
 * Launches the app under Robolectric in three situations and checks what start-up leaves behind.
 * The first is a normal launch to the main screen with a foreground service, the login tip and the
 * back-key exit with a running task. The second covers denied start-up permissions. The third is a
 * launch below Android 6 that initialises the app and removes old player files. The shows helper,
 * also used by SettingsTest, finds text only on visible views.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.activity.MainActivity;
import com.example.dwd.myapplication.utils.ApplicationInitUtils;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the string,
     * ignoring case; a match counts only if isShown, meaning it and every ancestor are visible, so
     * text on a hidden tab or view is not found.
     */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown()) return true;
        return false;
    }

    @Test
    public void appStartsOnMainScreenWithServiceBoundAndLoginTip() throws Exception {
        Activity main = AppLauncher.startApp();
        assertTrue(main instanceof MainActivity);
        assertNotNull(shadowOf(DownloadApplication.getInstance().getMyService()).getLastForegroundNotification());
        View root = main.getWindow().getDecorView();
        assertTrue(shows(root, "下载中"));
        assertTrue(shows(root, "已完成"));
        assertTrue(shows(root, "暂无下载任务"));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(tip.isShowing());
        // The default of true makes this pass only if the positive button wrote false.
        assertFalse(PreferenceManager.getInstance().getBooleanValue("show_login_tips3", true));

        // Back twice with a task running asks first; 暂停并退出 pauses all and leaves.
        MyService service = DownloadApplication.getInstance().getMyService();
        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
        DownloadTest.network(ConnectivityManager.TYPE_WIFI);
        service.addTask(magnet);
        // Status 1 is the running state the back key must react to.
        DownloadTest.await(() -> DownloadTest.task(magnet) != null && DownloadTest.task(magnet).getStatus() == 1);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With a task running, the second press does not finish the activity but asks first.
        assertFalse(main.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), "您还有下载任务未完成"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button must pause the task to status 5 before the activity finishes.
        DownloadTest.await(() -> DownloadTest.task(magnet).getStatus() == 5);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedStartupPermissionsOpenAppSettingsAndClose() throws Exception {
        AppLauncher.phone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Denying the request with code 1024 must open this app's system details screen and finish
        // the activity.
        main.onRequestPermissionsResult(1024, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(main.isFinishing());
        // After the looper runs, the finishing activity must not have started any service.
        AppLauncher.runLooper(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void belowAndroid6StartsInitialisedAndOldPlayerFilesGo() throws Exception {
        // Forcing SDK_INT to 22 makes the app start as it would on a system without runtime
        // permissions.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        // isInit is reset so that start-up runs the initialisation here even if an earlier test
        // already set it.
        ReflectionHelpers.setStaticField(ApplicationInitUtils.class, "isInit", false);
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".ijkplayer/old.so");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        AppLauncher.phone();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(ApplicationInitUtils.class, "isInit"));
        ReflectionHelpers.setStaticField(ApplicationInitUtils.class, "isInit", false); // the other tests start afresh
        // The loop waits at most 50 × 100 ms, five seconds, for the file to vanish.
        for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(100); // the player set-up runs on its own thread
        assertFalse(old.exists());
    }
}
