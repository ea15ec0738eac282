/*
 * Drives the settings screen under Robolectric in one ordered test, clicking each control and
 * checking its effect where the rest of the app would see it: preferences, the download engine,
 * started intents, alarms, wake locks, files and requests recorded by StubServer. The helpers act
 * on the activity in s or on the newest toast, dialog or started intent. Later steps rely on
 * earlier ones, as when the transfer picker walks up from the folder picked as the engine's root.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.activity.FeedbackActivity;
import com.example.dwd.myapplication.activity.SettingActivity;
import com.example.dwd.myapplication.activity.SplashActivity;
import com.mob.bbssdk.gui.GUIManager;
import com.norvetra.download.engine.DownloadEngine;
import com.selnedor.download.DownloadApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Holds the activity the test builds; click and started read it, so they can run only after
     * the test assigns it.
     */
    static Activity s;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static void click(int id) {
        // performClick runs the listener at once on this thread; an id missing from the layout
        // makes findViewById return null and this call throw.
        s.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent started() {
        // Each call removes the intent it returns from Robolectric's queue, so repeated calls give
        // started activities in order and null once none are left.
        return shadowOf(s.getApplication()).getNextStartedActivity();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static int requests(String uri) {
        // Matches the recorded uri exactly; the long count is narrowed to int.
        return (int) StubServer.requests.stream().filter(r -> r.uri.equals(uri)).count();
    }

    /** In the folder picker: enters the named subfolder, or ".." for the parent. */
    static void enter(String name) {
        // Items are compared with equals, so folder names carry the trailing slash, as in
        // "movies/"; only the first match is clicked.
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + name);
    }

    @Test
    public void eachControlChangesWhatItsReaderSees() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone, the app's external files dir (<root>/Android/data/<package>) lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().toPath());
        AppLauncher.startApp();
        PreferenceManager p = PreferenceManager.getInstance();
        // 4096 bytes in the cache dir keep the cache size label above "0.0K" until the clear-cache
        // step.
        Files.write(new File(app.getCacheDir(), "c.bin").toPath(), new byte[4096]);
        // setup() runs create, start, resume and visible; the empty loop after it drains the
        // launch intents, so each later started() sees only what a click started.
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        while (started() != null) ;

        // BT trackers: blank refused; the engine holds the trimmed list; the link opens the browser.
        EditText tracker = s.findViewById(R.id.inputBtTracker);
        tracker.setText("  ");
        click(R.id.btn_update_announce);
        assertEquals("您没有设置bttracker，会导致下载失败哦~", toast());
        // The engine must store the URL without the leading space and the trailing newline.
        tracker.setText(" udp://tracker.example:80/announce\n");
        click(R.id.btn_update_announce);
        assertEquals("udp://tracker.example:80/announce", DownloadEngine.getEngine(app).getAnnounceList());
        click(R.id.tv_get_tracker);
        assertEquals("https://github.com/ngosang/trackerslist/blob/master/trackers_best.txt", started().getDataString());

        // Switches: each saves the key its reader (MyService, BaseVideoView, CleanupUtils) reads.
        click(R.id.switchNotify);
        click(R.id.switchDownloadConfig);
        click(R.id.switchHardDecode);
        click(R.id.switchHidePrograssBar);
        // Each default is the opposite of the expected value, so an unwritten key fails:
        // openNotify defaults to true and must read false, and the other three default to false
        // and must read true.
        assertFalse(p.getBooleanValue("openNotify", true));
        assertTrue(p.getBooleanValue("switchDownloadConfig", false));
        assertTrue(p.getBooleanValue("switchVideoHardDecode", false));
        assertTrue(p.getBooleanValue("switchHidePrograssBar", false));
        click(R.id.switchLittleWindow);
        // Without the overlay permission the click opens the overlay settings and the key stays
        // false; only after ShadowSettings grants the permission does a click store true.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().getAction());
        assertFalse(p.getBooleanValue("switchLittleWindow", false));
        click(R.id.switchLittleWindow);
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.switchLittleWindow);
        assertTrue(p.getBooleanValue("switchLittleWindow", false));
        click(R.id.switchBackground);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started().getAction());
        click(R.id.switchCpuWakeup);
        // getLatestWakeLock looks at the most recently created lock, which the first click must
        // leave held and the second must leave released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(R.id.switchCpuWakeup);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Closing ads needs a score of 30.
        click(R.id.switchCloseAd);
        assertEquals("您的积分不足30。", toast());
        assertFalse(((Switch) s.findViewById(R.id.switchCloseAd)).isChecked());
        // A score of exactly 30 is enough, so the threshold includes 30.
        DownloadApplication.getInstance().setScore(30);
        click(R.id.switchCloseAd);
        assertTrue(DownloadApplication.getInstance().isCloseAd());

        // Engine switch: saved type 2, then the restart prompt restarts through SplashActivity.
        click(R.id.switchChangeEngine);
        TaskListTest.confirm();
        assertEquals(2, DownloadApplication.getInstance().getDownloadEngineType());
        assertTrue(((TextView) s.findViewById(R.id.tv_engine_type)).getText().toString().contains("当前:2"));
        assertTrue(StartTest.shows(dialog().getWindow().getDecorView(), "切换引擎需要重启APP，是否重启生效？"));
        // Confirming the restart schedules an alarm wrapping a SplashActivity intent and kills the
        // process; ShadowProcess only records the kill, so the test goes on in the same activity.
        TaskListTest.confirm();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Folders: all-files access first; then the picker's folder becomes the engine's root.
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // With the all-files-access op set to MODE_ERRORED, the folder click first shows a dialog
        // whose confirmation opens the system screen for that access.
        shadowOf(ops).setMode("android:manage_external_storage", app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(R.id.layoutStrongeSelect);
        TaskListTest.confirm();
        assertEquals("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION", started().getAction());
        shadowOf(ops).setMode("android:manage_external_storage", app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Created under the engine's current root so that the picker lists it.
        File movies = new File(DownloadEngine.getEngine(app).rootPath(), "movies");
        movies.mkdirs();
        click(R.id.layoutStrongeSelect);
        enter("movies/");
        TaskListTest.confirm();
        assertEquals(movies.getPath(), DownloadEngine.getEngine(app).rootPath());
        assertEquals(movies.getPath(), ((TextView) s.findViewById(R.id.tv_path)).getText().toString());

        // Transfer folder: internal storage needs none; a card's app folder gets a 闪电下载 folder.
        File ext = Environment.getExternalStorageDirectory();
        click(R.id.layoutTransferStrongeSelect);
        TaskListTest.confirm();
        assertEquals("您选择的转存目录是内置SD卡，不需要转存。", toast());
        File card = new File(ext.getParentFile(), "card");
        // appDir is the app's external files path with the storage root prefix swapped for the
        // sibling card folder, so <root>/X becomes <card>/X.
        File appDir = new File(app.getExternalFilesDir(null).getPath().replace(ext.getPath(), card.getPath()));
        appDir.mkdirs();
        click(R.id.layoutTransferStrongeSelect);
        // Taking the picker to open at movies, f climbs to the root's parent with one ".." per
        // level: for <parent>/a/b/movies, f takes movies, b and a, which gives three steps.
        for (File f = movies; !f.equals(ext.getParentFile()); f = f.getParentFile()) enter("..");
        enter("card/");
        TaskListTest.confirm();
        // Confirming in the card's app folder must create the named subfolder there, save it as
        // transferPath and show it in the label.
        File transfer = new File(appDir, "闪电下载");
        assertTrue(transfer.isDirectory());
        assertEquals(transfer.getPath(), p.getStringValue("transferPath", ""));
        assertEquals(transfer.getPath(), ((TextView) s.findViewById(R.id.tv_transfer_path)).getText().toString());

        // Counts: pan threads 1-128; parallel tasks 1-15 and VIP only.
        EditText threads = s.findViewById(R.id.input_pan_thread_count);
        // An empty count and 129, one over the limit of 128, get the same range toast.
        for (String bad : new String[]{"", "129"}) {
            threads.setText(bad);
            click(R.id.btn_set_thread_count);
            assertEquals("线程数为1-128", toast());
        }
        threads.setText("64");
        click(R.id.btn_set_thread_count);
        // The default of 128 differs from 64, so this read proves the write.
        assertEquals(64, p.getIntegerValue("PanThreadCount", 128));
        EditText parallel = s.findViewById(R.id.input_down_count);
        parallel.setText("8");
        click(R.id.btn_set_down_count);
        assertEquals("只允许VIP用户设置同时下载任务数哦。", toast());
        GUIManager.User vip = new GUIManager.User();
        vip.vip = true;
        GUIManager.setCurrentUser(vip);
        parallel.setText("16");
        click(R.id.btn_set_down_count);
        // 16 is one over the limit of 15, so the stored count stays 4.
        assertEquals("同时下载任务数为1-15", toast());
        assertEquals(4, p.getIntegerValue("DownQueueCount", 4));
        parallel.setText("8");
        click(R.id.btn_set_down_count);
        assertEquals(8, p.getIntegerValue("DownQueueCount", 4));

        // Check update is forced past the minute the start's own check holds.
        int checks = requests("flash/checkUpdate");
        click(R.id.layoutCheckUpdate);
        DownloadTest.await(() -> requests("flash/checkUpdate") == checks + 1);

        // Clear cache.
        TextView size = s.findViewById(R.id.textViewCacheSize);
        assertNotEquals("0.0K", size.getText().toString());
        click(R.id.layoutClearCache);
        // The progress toast shows at once and the done toast later, so the size is read again
        // only after awaiting it.
        assertEquals("清理中...", toast());
        DownloadTest.await(() -> "清理完成".equals(toast()));
        assertEquals("0.0K", size.getText().toString());

        // Share log opens the feedback route.
        click(R.id.layoutShareLog);
        // Resolving through the package manager checks which activity handles the intent, whether
        // it names FeedbackActivity or matches its filter.
        assertEquals(FeedbackActivity.class.getName(), app.getPackageManager().resolveActivity(started(), 0).activityInfo.name);

        // Network diagnosis reaches the server stand-in.
        click(R.id.layoutNetworkDiagnosis);
        DownloadTest.await(() -> toast().startsWith("网络诊断完成"));
        // The success text is compared whole, trailing space included.
        assertEquals("网络诊断完成,一切正常。 ", toast());
        assertTrue(requests("baidupcs/session") == 1 && requests("test.txt") == 4);
        // With no host answering (nothing listens at the setting's port), the diagnosis reports a failure.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 takes a free port, and closing the socket before the click leaves nothing
            // listening there; the property stays set for the rest of the JVM.
            System.setProperty("app.server.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        click(R.id.layoutNetworkDiagnosis);
        DownloadTest.await(() -> toast().startsWith("网络诊断完成,诊断异常"));

        ((com.mob.bbssdk.gui.views.TitleBar) s.findViewById(R.id.title_bar)).getLeftImageView().performClick();
        assertTrue(s.isFinishing());
    }
}
