/*
 * Drives the app under Robolectric through torrent and magnet downloads, checking what each step
 * leaves in the UI, the ObjectBox store and the engine. be and torrent write bencoded multi-file
 * torrents to external storage. The first test picks one torrent, selects files, pauses and
 * resumes a sub-file, merges a second pick into the running task, completes it, copies its magnet
 * and then follows a magnet task to its fetched torrent. The second test checks the selection
 * screen on its own: the select-all rules, a broken file and a content URI. task, row, tab, await
 * and network are statically imported from DownloadTest, and route consumes the next started
 * activity.
 */
package com.example.dwd.myapplication;

import com.alibaba.fastjson.JSON;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dwd.myapplication.activity.AddDownloadActivity;
import com.example.dwd.myapplication.activity.BTFileSelectActivity;
import com.example.dwd.myapplication.activity.OfflineDownloadSubListActivity;
import com.example.dwd.myapplication.activity.SubTaskListActivity;
import com.mob.bbssdk.gui.views.TitleBar;
import com.selnedor.downengine.Aria2DownloadEngine;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadManager;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.DownloadModel_;
import com.selnedor.flashdownloadengine.DownloadEngine;
import com.selnedor.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.net.URLEncoder;

import io.objectbox.query.QueryBuilder;
import stubserver.StubServer;

import static com.example.dwd.myapplication.DownloadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TorrentTest {

    /**
     * Bencodes a value recursively: an Integer becomes i<n>e, a String becomes <length>:<text>,
     * and a List becomes l…e. Anything else is cast to a Map and written as d…e, so a Long or
     * another type throws ClassCastException. For example, be(List.of("ab", 3)) gives "l2:abi3ee".
     */
    static String be(Object o) {
        if (o instanceof Integer) return "i" + o + "e";
        if (o instanceof String) return ((String) o).length() + ":" + o;
        StringBuilder s = new StringBuilder(o instanceof List ? "l" : "d");
        if (o instanceof List) for (Object x : (List<?>) o) s.append(be(x));
        else for (Map.Entry<?, ?> e : new TreeMap<>((Map<?, ?>) o).entrySet()) s.append(be(e.getKey())).append(be(e.getValue()));
        return s.append('e').toString();
    }

    /** A multi-file torrent named {@code name}; file i is 1000*(i+1) bytes. */
    static File torrent(File file, String name, String... names) throws Exception {
        List<Object> files = new ArrayList<>();
        // File i is 1000*(i+1) bytes, so names a, b, c total 1000+2000+3000 = 6000, the fileSize
        // checked later. Each path is a one-element list, so every file sits directly under the
        // torrent's name folder.
        for (int i = 0; i < names.length; i++) files.add(Map.of("length", 1000 * (i + 1), "path", List.of(names[i])));
        file.getParentFile().mkdirs();
        // The length prefixes count chars, so they match the written bytes only for single-byte
        // names such as these.
        Files.write(file.toPath(), be(Map.of("announce", "udp://tracker", "info", Map.of("name", name, "files", files, "piece length", 16384, "pieces", ""))).getBytes());
        return file;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next one.
     * With nothing started this throws NullPointerException.
     */
    static String route(Activity from) {
        return shadowOf(from).getNextStartedActivity().getDataString();
    }

    @Test
    public void torrentPickedTwoFilesFolderWithSubTasksAndMagnetBecomesTorrent() throws Exception {
        // The server and wifi must be set up before startApp so that the launch sees both.
        StubServer.start();
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = AppLauncher.startApp();
        File t = torrent(new File(Environment.getExternalStorageDirectory(), "t.torrent"), "pack", "a.mp4", "b.txt", "c.txt");
        String url = t.getAbsolutePath();

        // Add sheet → 添加种子文件 → the chooser lists the .torrent → BTFileSelectActivity.
        main.findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_torrent).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // indexOf gives -1 when the chooser does not list t.torrent, and then the click fails.
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("t.torrent"));
        // The chooser starts an open_bt route rather than the selection screen itself, so the test
        // builds BTFileSelectActivity from that intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertTrue(open.getDataString().startsWith("superdownload://open_bt?"));
        BTFileSelectActivity bt = Robolectric.buildActivity(BTFileSelectActivity.class, open).setup().get();
        ViewGroup list = bt.findViewById(R.id.layout_list);
        // There is one row per file in the torrent: a.mp4, b.txt and c.txt.
        assertEquals(3, list.getChildCount());
        View root = bt.getWindow().getDecorView();
        assertTrue(StartTest.shows(root, "已选择1个项目")); // the video is checked first
        // Row 1 is b.txt, so the selection becomes indices 0 and 1, which the sub-task urls below
        // reflect.
        list.getChildAt(1).performClick();
        assertTrue(StartTest.shows(root, "已选择2个项目"));
        bt.findViewById(R.id.btn_download).performClick();
        assertTrue(bt.isFinishing());

        // The task is keyed by the torrent's absolute path, which is why url holds
        // t.getAbsolutePath().
        await(() -> task(url) != null && task(url).getStatus() == 1);
        DownloadModel model = task(url);
        assertEquals(1, model.getIsDir());
        assertEquals("pack", model.getFname());
        List<String> subs = new ArrayList<>();
        for (DownloadModel sub : model.getSubBtTasks()) subs.add(sub.getUrl());
        // Each sub-task url is the torrent url plus "#@" and the file index within the torrent.
        assertEquals(List.of(url + "#@0", url + "#@1"), subs);

        // The folder's 打开 opens its sub-tasks; a sub-file pauses and resumes through url#@index.
        await(() -> row(main, "pack") != null);
        row(main, "pack").findViewById(R.id.download_layout_open).performClick();
        String subRoute = route(main);
        assertEquals("superdownload://sub_task_list?id=" + model.getId(), subRoute);
        SubTaskListActivity subList = Robolectric.buildActivity(SubTaskListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(subRoute))).setup().get();
        await(() -> row(subList, "b.txt") != null && row(subList, "a.mp4") != null);
        // Each tap toggles that sub-task. The first tap must reach status 6 with the 已暂停 label,
        // and the second must leave status 6.
        row(subList, "b.txt").performClick();
        await(() -> task(url).getBTSubTask(1).getStatus() == 6 && ((TextView) row(subList, "b.txt").findViewById(R.id.download_info)).getText().toString().startsWith("已暂停"));
        row(subList, "b.txt").performClick();
        await(() -> task(url).getBTSubTask(1).getStatus() != 6);

        // Picking the same torrent again keeps its row, locks the earlier files and merges the new one into the running task.
        BTFileSelectActivity again = Robolectric.buildActivity(BTFileSelectActivity.class, open).setup().get();
        ViewGroup rows = again.findViewById(R.id.layout_list);
        // b.txt (row 1) is already in the task, so its checkbox is disabled. Row 2, c.txt, is
        // still free to add.
        assertFalse(rows.getChildAt(1).findViewById(R.id.download_select).isEnabled());
        rows.getChildAt(2).performClick();
        again.findViewById(R.id.btn_download).performClick();
        // The second pick must not add a second model: the query counts exact, case-sensitive url
        // matches and expects one.
        assertEquals(1, DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE).build().count());
        assertEquals(List.of(0, 1, 2), task(url).getIndexList());
        long taskId = DownloadManager.getInstance().getModel(url).getTaskId();
        // The engine task now covers all three files, 1000+2000+3000 = 6000 bytes.
        assertEquals(6000, JSON.parseObject(DownloadEngine.getTaskInfo((int) taskId)).getLongValue("fileSize"));

        // The engine finishes the files: the folder moves to the finished list; tapping it opens its sub-tasks.
        DownloadEngine.completeTask(taskId);
        await(() -> task(url).getStatus() == 3);
        assertEquals(3, task(url).getSubBtTasks().size());
        for (DownloadModel sub : task(url).getSubBtTasks()) assertEquals(3, sub.getStatus());
        tab(main, "已完成");
        await(() -> row(main, "pack") != null);
        row(main, "pack").performClick();
        // On the finished tab a plain tap gives the same sub_task_list route as 打开 did while
        // running.
        assertEquals(subRoute, route(main));

        // Copy link of the torrent task gives its magnet link.
        row(main, "pack").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_link).performClick();
        String magnet = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The assertion message is the magnet itself; the hash part must be 40 uppercase hex
        // digits.
        assertTrue(magnet, magnet.matches("magnet:\\?xt=urn:btih:[0-9A-F]{40}"));

        // A magnet link: its task fetches HASH.torrent; on completion the torrent's file list opens.
        String hash = "0123456789ABCDEF0123456789ABCDEF01234567";
        String link = "magnet:?xt=urn:btih:" + hash;
        AddDownloadActivity add = Robolectric.buildActivity(AddDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        add.findViewById(R.id.add_btn).performClick();
        await(() -> task(link) != null && task(link).getStatus() == 1);
        String saved = task(link).getSavePath();
        // A magnet task saves to <hash>.torrent.
        assertTrue(saved, saved.endsWith("/" + hash + ".torrent"));
        // Writing a real one-file torrent at that path gives the completion step a file list to
        // open.
        torrent(new File(saved), "movie", "m.mkv");
        // Clearing earlier starts makes the next getNextStartedActivity the one caused by
        // completion.
        shadowOf(main).clearNextStartedActivities();
        DownloadEngine.completeTask(DownloadManager.getInstance().getModel(link).getTaskId());
        await(() -> task(link).getStatus() == 3);
        // The open after completion is posted, so the looper must run before the intent appears.
        AppLauncher.runLooper(500);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertTrue(pick.getDataString().startsWith("superdownload://open_bt?"));
        BTFileSelectActivity magnetFiles = Robolectric.buildActivity(BTFileSelectActivity.class, pick).setup().get();
        assertTrue(StartTest.shows(magnetFiles.getWindow().getDecorView(), "m.mkv"));
        List<String> notified = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            notified.add(shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // The notification carries the same open_bt route, with the path encoded by URLEncoder, so
        // '/' appears as %2F.
        assertTrue(notified.contains("superdownload://open_bt?path=" + URLEncoder.encode(saved)));
        // The fetched torrent's files, listed by its hash.
        Activity offline = Robolectric.buildActivity(OfflineDownloadSubListActivity.class, new Intent().putExtra("hash", hash).putExtra("name", "movie")).setup().get();
        await(() -> row(offline, "m.mkv") != null);
    }

    /**
     * setup() runs create, start, resume and the following steps, so the list is built before the
     * view is read.
     */
    static BTFileSelectActivity select(Uri data) {
        return Robolectric.buildActivity(BTFileSelectActivity.class, new Intent(Intent.ACTION_VIEW, data)).setup().get();
    }

    @Test
    public void selectionNeedsAFileBrokenTorrentListsNothingContentUriIsCopied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No app is launched in this test, so the engine is initialised directly with the Aria2
        // engine.
        com.norvetra.download.engine.DownloadEngine.instance(app).init(Aria2DownloadEngine.getInstance(app));
        File dir = Environment.getExternalStorageDirectory();
        String plain = torrent(new File(dir, "p.torrent"), "docs", "x.txt", "y.txt").getPath();

        // No video: nothing is chosen and download is off until select-all; undoing it turns download off again.
        BTFileSelectActivity bt = select(Uri.parse("superdownload://open_bt?finish=true&path=" + Uri.encode(plain)));
        View root = bt.getWindow().getDecorView(), download = bt.findViewById(R.id.btn_download);
        TextView all = ((TitleBar) bt.findViewById(R.id.title_bar)).getRightTextView();
        // With no video in the torrent, nothing is preselected and the 请选择文件 prompt shows.
        assertTrue(StartTest.shows(root, "请选择文件"));
        assertFalse(download.isEnabled());
        all.performClick();
        assertTrue(StartTest.shows(root, "已选择2个项目"));
        // Once everything is selected, the title bar's right text turns into 取消全选, and a second
        // tap clears the selection.
        assertEquals("取消全选", all.getText().toString());
        assertTrue(download.isEnabled());
        all.performClick();
        assertFalse(download.isEnabled());

        // A broken torrent lists no file and cannot be downloaded.
        File broken = new File(dir, "broken.torrent");
        // The bytes stop inside the info dictionary: "name" has no value and no dictionary is
        // closed.
        Files.write(broken.toPath(), "d4:infod4:name".getBytes());
        bt = select(Uri.parse("superdownload://open_bt?path=" + Uri.encode(broken.getPath())));
        assertEquals(0, ((ViewGroup) bt.findViewById(R.id.layout_list)).getChildCount());
        assertFalse(bt.findViewById(R.id.btn_download).isEnabled());

        // A torrent opened as a content URI is copied into the download root and listed.
        Uri content = FileProvider.getUriForFile(app, "com.norvetra.download.fileprovider", new File(plain));
        bt = select(content);
        assertEquals(2, ((ViewGroup) bt.findViewById(R.id.layout_list)).getChildCount());
        // The copy is named by the MD5 of the content URI's path, and its bytes must equal the
        // source torrent's.
        File copy = new File(Aria2DownloadEngine.getInstance(app).rootPath(), MD5.getMD5(content.getPath()) + ".torrent");
        assertArrayEquals(Files.readAllBytes(new File(plain).toPath()), Files.readAllBytes(copy.toPath()));
    }
}
