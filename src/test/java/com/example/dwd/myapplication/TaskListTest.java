/*
 * Seeds the download store with tasks of several kinds and statuses, each backed by a file in dir,
 * and posts a TaskChangeEvent so the main screen reloads. It then works through the screen's two
 * tabs with taps, the long-press sheet, rename, delete and multi-select. Row, tab, task and await
 * come from DownloadTest through the static import. Steps share state: doc.txt is renamed to
 * note.txt, which a later step deletes, and this shrinks the select-all count.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvolor.utils.FileType;
import com.dianping.movieheaven.busEvent.RxBus;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadManager;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.TaskChangeEvent;
import com.selnedor.videoview.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.example.dwd.myapplication.DownloadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {

    /**
     * Set by the test before any put; put writes every task's file and save path under it.
     */
    static File dir;

    static DownloadModel put(String url, String name, int status) throws Exception {
        DownloadModel m = new DownloadModel();
        m.setUrl(url);
        m.setFname(name);
        m.setSavePath(new File(dir, name).getPath());
        m.setStatus(status);
        // Writing the name as content makes the file exist at the save path before the task is
        // stored.
        Files.write(new File(dir, name).toPath(), name.getBytes());
        // The model goes straight into the box, so the test posts a TaskChangeEvent before looking
        // for rows.
        DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(m);
        return m;
    }

    /** Long-presses the row and clicks the sheet's entry; returns the sheet. */
    static Dialog sheet(Activity main, String name, int entry) {
        row(main, name).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // An entry of 0 only opens the sheet, for a caller that inspects it first.
        if (entry != 0) sheet.findViewById(entry).performClick();
        return sheet;
    }

    /** Presses the latest dialog's positive button; the dialog hands the click on through the looper. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click, so its effect is in place when confirm
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String clip(Activity main) {
        // Reads the text of the primary clip's first item; an empty clipboard makes this throw.
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tapLongPressSheetAndMultiSelectActOnStoredTasks() throws Exception {
        StubServer.start();
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(FileType.IMAGE.mResourceIdList, FileType.getListDrawableId("a.png")); // a file's list icon is its type's
        Activity main = AppLauncher.startApp();
        (dir = new File(Environment.getExternalStorageDirectory(), "dl")).mkdirs();
        // The hash gives both the magnet link and the torrent's file name.
        String ed2k = "ed2k://|file|run.iso|1|0123456789ABCDEF0123456789ABCDEF|/", hash = "0123456789ABCDEF0123456789ABCDEF01234567";
        // Status 1 puts run.iso in the 下载中 tab; the status-3 tasks appear only under 已完成, as the
        // absence of doc.txt shows.
        put(ed2k, "run.iso", 1);
        DownloadModel doc = put("http://localhost/doc.txt", "doc.txt", 3);
        put("http://localhost/v.mp4", "v.mp4", 3);
        DownloadModel torrent = put("magnet:?xt=urn:btih:" + hash, hash + ".torrent", 3);
        // This status-5 task's URL is the torrent's save path, so it counts as the torrent's
        // download in progress and later blocks deleting the torrent.
        put(torrent.getSavePath(), "pack", 5);
        DownloadModel folder = put("/x.torrent", "folder", 3);
        folder.setIsDir(1);
        // Stored again so that the isDir flag, set after the first put, is saved.
        DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(folder);
        RxBus.getDefault().post(new TaskChangeEvent());
        await(() -> row(main, "run.iso") != null);
        assertNull(row(main, "doc.txt"));

        // Tap: running pauses (5), paused resumes (the engine takes it: 1).
        row(main, "run.iso").performClick();
        await(() -> task(ed2k).getStatus() == 5 && text(row(main, "run.iso"), R.id.download_info).startsWith("已暂停"));
        row(main, "run.iso").performClick();
        await(() -> task(ed2k).getStatus() == 1);
        // Started over 20 s ago at zero speed: the engine's reason is shown.
        DownloadManager.getInstance().getModel(ed2k).setStartTime(0);
        await(() -> row(main, "run.iso").findViewById(R.id.tv_download_tips).isShown());
        assertEquals("资源无法加速!", text(row(main, "run.iso"), R.id.tv_download_tips));
        // In 下载中 an unfinished task can't be renamed; a non-video has no third-party player.
        Dialog s = sheet(main, "run.iso", 0);
        assertFalse(s.findViewById(R.id.layout_rename).isShown());
        assertFalse(s.findViewById(R.id.layout_play_with_third_player).isShown());
        s.findViewById(R.id.tv_cancel).performClick();

        // 已完成: a video plays, a file opens through the FileProvider, a torrent its file picker, a folder its sub-tasks.
        tab(main, "已完成");
        await(() -> row(main, "doc.txt") != null);
        assertNull(row(main, "run.iso"));
        row(main, "v.mp4").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost/v.mp4", next.getStringExtra("downloadUrl"));
        row(main, "doc.txt").findViewById(R.id.download_layout_open).performClick();
        next = shadowOf(main).getNextStartedActivity();
        // The URI maps the external storage root to "external" and keeps the rest of the path, and
        // the type matches the .txt extension.
        assertEquals("content://com.norvetra.download.fileprovider/external/dl/doc.txt", next.getDataString());
        assertEquals("text/plain", next.getType());
        row(main, hash + ".torrent").performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("superdownload://open_bt?"));
        row(main, "folder").performClick();
        // The sub-task route carries the id the store gave the folder task.
        assertEquals("superdownload://sub_task_list?id=" + folder.getId(), shadowOf(main).getNextStartedActivity().getDataString());

        // Sheet: copy link, copy file path.
        sheet(main, "doc.txt", R.id.tv_copy_link);
        assertEquals("http://localhost/doc.txt", clip(main));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        sheet(main, "doc.txt", R.id.tv_copy_file_path);
        assertEquals(doc.getSavePath(), clip(main));

        // Rename: the file and the row change.
        sheet(main, "doc.txt", R.id.tv_rename);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.j().setText("note.txt");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> row(main, "note.txt") != null);
        assertEquals("重命名成功.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "note.txt").exists() && !new File(dir, "doc.txt").exists());

        // Third-party player: VIP only.
        sheet(main, "v.mp4", R.id.layout_play_with_third_player);
        assertEquals("该功能仅VIP用户使用.", ShadowToast.getTextOfLatestToast());

        // Delete: confirmed, the file and its side files go; a torrent still being downloaded is refused.
        Files.write(new File(dir, "note.txt.cfg").toPath(), new byte[1]);
        Files.write(new File(dir, "note.txt.aria2").toPath(), new byte[1]);
        sheet(main, "note.txt", R.id.tv_delete);
        confirm();
        await(() -> row(main, "note.txt") == null && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(dir, "note.txt").exists() || new File(dir, "note.txt.cfg").exists() || new File(dir, "note.txt.aria2").exists());
        sheet(main, hash + ".torrent", R.id.tv_delete);
        confirm();
        // The pack task refers to this torrent's file, so deletion is refused and the torrent task
        // stays.
        await(() -> ShadowToast.showedToast("该种子正在下载中，需先删除:pack"));
        assertNotNull(task(torrent.getUrl()));

        // Multi-select: select all, 删除(3), confirm: all go but the refused torrent.
        sheet(main, "v.mp4", R.id.tv_multi_select);
        shown(main, "全选").performClick();
        // By now 已完成 holds v.mp4, the torrent and folder, since doc.txt was renamed and deleted,
        // so select-all labels the button 删除(3).
        shown(main, "删除(3)").performClick();
        confirm();
        await(() -> row(main, "v.mp4") == null && row(main, "folder") == null && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The torrent survives again because the pack task still refers to it.
        assertNotNull(task(torrent.getUrl()));
    }
}
