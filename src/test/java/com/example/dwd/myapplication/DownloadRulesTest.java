/*
 * Drives the download service end to end against a loopback HTTP server and simulated network
 * changes, checking how links of several kinds become stored tasks and how the queue, the network
 * rules and the settings steer them. The shared helpers come from DownloadTest: serve supplies the
 * bodies, network fakes connectivity broadcasts, await polls by running the looper and task reads
 * a task's stored row by URL. The steps share one method because each builds on the state the last
 * one left. The ed2k task stays registered from its step onward and holds one of the two queue
 * slots. Saved settings stay in force until changed.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.activity.AddDownloadActivity;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.DownloadConfigChangeEvent;
import com.selnedor.download.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;
import stubserver.StubServer;

import static com.example.dwd.myapplication.DownloadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void linkKindsNetworkRuleQueueBoundTransferResumeAndFailure() throws Exception {
        StubServer.start();
        NanoHTTPD http = serve();
        String base = "http://127.0.0.1:" + http.getListeningPort() + "/";
        network(ConnectivityManager.TYPE_WIFI);
        // A queue count of 2 is what makes the third task wait in the queue step, while the
        // held-up first.bin and the ed2k task fill both slots.
        PreferenceManager.getInstance().saveInteger("DownQueueCount", 2);
        PreferenceManager.getInstance().saveBoolean("not_show_all_file_write", true);
        // The HTTP address is wrapped between AA and ZZ before Base64 encoding. The task is still
        // looked up by the thunder string, but its file name must come out as thunder.bin. NO_WRAP
        // keeps the encoded text on one line.
        String thunder = "thunder://" + Base64.encodeToString(("AA" + base + "thunder.binZZ").getBytes(), Base64.NO_WRAP);
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", thunder));
        // The clipboard is filled before the app starts, so the launch finds the link and raises
        // the prompt read below.
        Activity main = AppLauncher.startApp();
        MyService service = DownloadApplication.getInstance().getMyService();
        // soundPool is private to MyService, so reflection reads it to ask Robolectric's SoundPool
        // shadow which sounds were played.
        Field sound = MyService.class.getDeclaredField("soundPool");
        sound.setAccessible(true);

        // The clipboard prompt adds the thunder link; on mobile data it waits, on Wi-Fi it is decoded and fetched.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到粘贴板中有下载链接，是否下载？", shadowOf(prompt).getTitle());
        // Switching to mobile data before confirming makes the add meet the mobile-data rule, so
        // the task is stored but held at status 0.
        network(ConnectivityManager.TYPE_MOBILE);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper delivers the toast posted by the click before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您未开启允许使用流量下载，如需使用流量下载，请前往设置页面打开。", ShadowToast.getTextOfLatestToast());
        AppLauncher.runLooper(1500);
        assertEquals(0, task(thunder).getStatus());
        // The Wi-Fi broadcast alone starts the held task, with nothing else tapped.
        network(ConnectivityManager.TYPE_WIFI);
        await(() -> task(thunder).getStatus() == 3);
        assertEquals("thunder.bin", task(thunder).getFname());
        assertArrayEquals(DATA, Files.readAllBytes(new File(task(thunder).getSavePath()).toPath()));
        // The ding is checked here, before openNotify is turned off further down.
        assertTrue(shadowOf((SoundPool) sound.get(service)).wasResourcePlayed(R.raw.ding));

        // Two slots: a held-up http task and an ed2k task (registered, no transfer) fill them, a third waits.
        String first = base + "slow/first.bin", ed2k = "ed2k://|file|movie.iso|1234|0123456789ABCDEF0123456789ABCDEF|/", second = base + "second.bin";
        // first.bin is served through /slow/, so it stops at half its body until gate is counted
        // down and keeps its slot meanwhile.
        service.addTask(first);
        service.addTask(ed2k);
        await(() -> task(first).getStatus() == 1 && task(ed2k).getStatus() == 1);
        assertEquals("movie.iso", task(ed2k).getFname());
        service.addTask(second);
        // If the status is still 0 after 1.5 seconds of looper time, second.bin is queued rather
        // than slow to start.
        AppLauncher.runLooper(1500);
        assertEquals(0, task(second).getStatus());
        // Opening the gate lets first.bin finish, which frees a slot for second.bin.
        gate.countDown();
        await(() -> task(first).getStatus() == 3 && task(second).getStatus() == 3);
        // Mobile only: the running task pauses (2); Wi-Fi resumes it.
        network(ConnectivityManager.TYPE_MOBILE);
        await(() -> task(ed2k).getStatus() == 2);
        network(ConnectivityManager.TYPE_WIFI);
        await(() -> task(ed2k).getStatus() == 1);

        // Same file name gets "(1)"; with openNotify off no sound plays.
        shadowOf((SoundPool) sound.get(service)).clearPlayed();
        // Earlier plays were cleared just above, so the check below sees only this download's
        // sounds, and with openNotify off the ding must not play.
        PreferenceManager.getInstance().saveBoolean("openNotify", false);
        // The query string makes a distinct URL, so a new task is created whose file name collides
        // with second.bin.
        service.addTask(second + "?again");
        await(() -> task(second + "?again").getStatus() == 3);
        assertEquals("second(1).bin", task(second + "?again").getFname());
        assertFalse(shadowOf((SoundPool) sound.get(service)).wasResourcePlayed(R.raw.ding));

        // A transfer folder: the finished file is moved there.
        File transfer = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "transfer");
        transfer.mkdirs();
        PreferenceManager.getInstance().saveString("transferPath", transfer.getPath());
        service.addTask(base + "moved.bin");
        await(() -> task(base + "moved.bin").getStatus() == 3);
        // The stored save path follows the file into the transfer folder.
        assertEquals(new File(transfer, "moved.bin").getPath(), task(base + "moved.bin").getSavePath());
        assertArrayEquals(DATA, Files.readAllBytes(new File(transfer, "moved.bin").toPath()));
        PreferenceManager.getInstance().saveString("transferPath", "");

        // With mobile data allowed, the DownloadConfigChangeEvent resumes the paused ed2k task.
        network(ConnectivityManager.TYPE_MOBILE);
        await(() -> task(ed2k).getStatus() == 2);
        // The setting is saved before the event is posted, and the await relies on the event, not
        // on a network broadcast.
        PreferenceManager.getInstance().saveBoolean("switchDownloadConfig", true);
        RxBus.getDefault().post(new DownloadConfigChangeEvent());
        await(() -> task(ed2k).getStatus() == 1);
        // A destroyed service follows neither the event nor the network any more.
        service.onDestroy();
        // With the service destroyed by the call above, neither this setting change with its event
        // nor the mobile-data broadcast below may pause the ed2k task.
        PreferenceManager.getInstance().saveBoolean("switchDownloadConfig", false);
        RxBus.getDefault().post(new DownloadConfigChangeEvent());
        AppLauncher.runLooper(1000);
        assertEquals(1, task(ed2k).getStatus());
        network(ConnectivityManager.TYPE_MOBILE);
        AppLauncher.runLooper(1000);
        assertEquals(1, task(ed2k).getStatus());
        // after.bin below downloads while the active network is still mobile, which needs this
        // setting back on.
        PreferenceManager.getInstance().saveBoolean("switchDownloadConfig", true);

        // A stored running task is resumed by the next service start.
        DownloadModel kept = new DownloadModel();
        // The row is stored with status 1, as if it had been running when a service stopped,
        // though nothing has been downloaded for it.
        kept.setUrl(base + "kept.bin");
        kept.setFname("kept.bin");
        kept.setSavePath(new File(transfer, "kept.bin").getPath());
        kept.setStatus(1);
        DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(kept);
        // A fresh MyService is created, and its start finds the stored running row and downloads
        // it to the saved path in the transfer folder.
        Robolectric.buildService(MyService.class).create();
        await(() -> task(base + "kept.bin").getStatus() == 3);
        assertArrayEquals(DATA, Files.readAllBytes(new File(transfer, "kept.bin").toPath()));

        // Another app's link (the __url extra, decoded) the engine can't take: the task fails.
        AddDownloadActivity add = Robolectric.buildActivity(AddDownloadActivity.class, new Intent().putExtra("__url", "abc%3A%2F%2Fx")).setup().get();
        add.findViewById(R.id.add_btn).performClick();
        // task returns null until the row exists, hence the null check before reading the status.
        await(() -> task("abc://x") != null && task("abc://x").getStatus() == -1);
        // A failed task with no known name is listed under 未知文件名, and its info text starts with
        // 失败.
        await(() -> row(main, "未知文件名") != null);
        assertTrue(((TextView) row(main, "未知文件名").findViewById(R.id.download_info)).getText().toString().startsWith("失败"));
        // The refused start gives its slot back: beside the running ed2k task, a good link still downloads.
        service.addTask(base + "after.bin");
        // There are two slots, and the ed2k task holds one. If the failed task had kept the other,
        // this await would time out instead of reaching status 3.
        await(() -> task(base + "after.bin").getStatus() == 3);
        // Playing a torrent sub file whose task is gone gives no play info.
        assertNull(service.getPlayInfo("/gone.torrent#@0", null));
        // xunleiapp and jianpian links put their address in the field.
        add = Robolectric.buildActivity(AddDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("xunleiapp://x?taskDownload=" + Uri.encode(first)))).setup().get();
        assertEquals(first, ((TextView) add.findViewById(R.id.add_input)).getText().toString());
        add = Robolectric.buildActivity(AddDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jianpian://x?a=1&path=" + first))).setup().get();
        assertEquals(first, ((TextView) add.findViewById(R.id.add_input)).getText().toString());
        // Stops this test's loopback server.
        http.stop();
    }
}
