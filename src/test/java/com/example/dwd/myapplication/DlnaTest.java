/*
 * An end-to-end Robolectric check of casting. It plays a prepared video and picks a renderer that
 * DLNAService found. Then it queries that renderer over UPnP to confirm the control panel's pause,
 * seek and close drive it, and that local playback resumes afterwards. Last, it calls
 * LocalProxyServer over loopback HTTP to check ranges, playlist rewriting, refusals and a file
 * over 2 GB. Helpers ask a device for an action's output, turn H:MM:SS into seconds and fetch a
 * proxy path.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dalvolor.utils.FileUtils;
import com.selnedor.download.DownloadModel;
import com.selnedor.videoview.LocalProxyServer;
import com.selnedor.videoview.NormalVideoView;
import com.selnedor.videoview.dlna.DLNAControlView;
import com.selnedor.videoview.dlna.DLNAService;
import com.selnedor.videoview.dlna.DlnaManager;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

    /** Asks the TV through its UPnP action, as a control point would. */
    private static String ask(Device tv, String action, String out) {
        Action a = tv.getAction(action);
        assertTrue(a.postControlAction());
        // Output arguments are filled only from the renderer's reply, so the action must be posted
        // first. The assertion makes a refused action fail at once rather than return a stale
        // value.
        return a.getArgumentValue(out);
    }

    private static int seconds(String hms) {
        String[] t = hms.split(":");
        // Expects exactly three colon-separated parts, hours first: "0:02:05" gives 0 + 120 + 5 =
        // 125.
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    /** A GET to the proxy on loopback: status, then the Content-Range header and the body. */
    private static String get(String pathAndQuery, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + LocalProxyServer.PORT + pathAndQuery).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        int code = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on a status of 400 or above, so the error
        // stream is read instead. That stream can be null, which gives an empty body.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            // ISO-8859-1 maps each byte to one char, so binary bytes compare exactly. A missing
            // Content-Range prints as null, which the 200 checks expect.
            return code + " " + c.getHeaderField("Content-Range") + " " + (in == null ? "" : new String(in.readAllBytes(), "ISO-8859-1"));
        }
    }

    @Test
    public void castsTheVideoThroughTheProxyAndControlsTheTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppLauncher.startApp();
        DownloadModel task = VideoTest.task("http://video.test/cast.mp4", "cast.mp4", 3, 7200);
        Activity player = VideoTest.play(main, task.getUrl()).get();
        NormalVideoView view = VideoTest.videoView(player);

        // Clears earlier started services, so the next one read is the service the cast button
        // starts.
        shadowOf(app).clearStartedServices();
        view.findViewById(R.id.video_view_tv_dlna).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        // The system creates the discovery service the dialog starts.
        Intent discovery = shadowOf(app).getNextStartedService();
        assertEquals(DLNAService.class.getName(), discovery.getComponent().getClassName());
        // Only create runs. onCreate registers DlnaManager, starts the control point on its worker
        // thread and starts the proxy if it is not yet running.
        ServiceController<DLNAService> service = Robolectric.buildService(DLNAService.class, discovery).create();
        // Discovery reports from background threads, so the main looper runs for a while before
        // the dialog is read.
        AppLauncher.runLooper(300);
        assertTrue(StartTest.shows(devices.getWindow().getDecorView(), "Stand-in renderer"));
        ListView list = devices.findViewById(R.id.devices_list);
        // Clicking row 0 is expected to select the renderer and close the dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(devices.isShowing());
        // Destroying the service stops discovery only. The device selected in DlnaManager and the
        // running proxy stay usable for the rest of the test.
        service.destroy();
        AppLauncher.runLooper(1000);

        // The TV plays the proxy url of the file, on an address of this machine; the proxy serves the file.
        assertFalse(view.getVideoView().isPlaying());
        // This is the device the row click stored as selected.
        Device tv = DlnaManager.getInstance().getSelectedDevice();
        assertEquals("PLAYING", ask(tv, "GetTransportInfo", "CurrentTransportState"));
        URL cast = new URL(ask(tv, "GetPositionInfo", "TrackURI"));
        // getByInetAddress returns null for an address that no local interface holds, so a
        // non-null result shows the cast url's host belongs to this machine.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(cast.getHost())));
        assertEquals(LocalProxyServer.PORT, cast.getPort());
        // With no Range header the proxy answers 200 with the whole file, the same bytes
        // VideoTest.mp4(7200) gave the task.
        assertEquals("200 null " + new String(VideoTest.mp4(7200), "ISO-8859-1"), get(cast.getFile(), null));
        assertTrue(StartTest.shows(view, "cast.mp4"));

        View control = view.findViewById(R.id.video_view_dlna);
        // From PLAYING, this button should pause the renderer.
        control.findViewById(R.id.imgBtnPlayOrPause).performClick();
        AppLauncher.runLooper(300);
        assertEquals("PAUSED_PLAYBACK", ask(tv, "GetTransportInfo", "CurrentTransportState"));

        SeekBar bar = control.findViewById(R.id.skBarTime);
        long t = SystemClock.uptimeMillis();
        // A down then up tap at the middle of the bar. The panel should seek when it is released,
        // so the bar's new progress, which must be over 60, has to equal the renderer's RelTime in
        // seconds.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        AppLauncher.runLooper(300);
        int to = bar.getProgress();
        assertTrue(to > 60);
        assertEquals(to, seconds(ask(tv, "GetPositionInfo", "RelTime")));

        // Close stops the TV and resumes local playback at the TV's position.
        control.findViewById(R.id.dlna_close).performClick();
        AppLauncher.runLooper(500);
        assertEquals("STOPPED", ask(tv, "GetTransportInfo", "CurrentTransportState"));
        assertEquals(View.GONE, control.getVisibility());
        assertTrue(view.getVideoView().isPlaying());
        long at = view.getVideoView().getCurrentPosition();
        // Local playback must resume within two seconds after the TV's position. For example, to =
        // 100 accepts 100000 through 101999 ms.
        assertTrue(at >= to * 1000L && at < to * 1000L + 2000);
        // Played on, a retry resumes from the saved history, not from the TV's position again.
        AppLauncher.runLooper(3000);
        player.findViewById(R.id.video_view_top_tip_textview).performClick();
        AppLauncher.runLooper(300);
        // More than a second past the position at close shows the retry used the later saved
        // history.
        assertTrue(view.getVideoView().getCurrentPosition() > at + 1000);

        // A TV that never tells the duration is asked again each second, until the panel is closed.
        AtomicInteger asks = new AtomicInteger();
        // An anonymous Device whose GetPositionInfo action is always null counts every poll.
        // DlnaRemoteImpl treats a null action as failure, so the duration never arrives.
        DlnaManager.getInstance().setSelectedDevice(new Device("Quiet TV") {
            @Override
            public Action getAction(String name) {
                if (!name.equals("GetPositionInfo")) return super.getAction(name);
                asks.incrementAndGet();
                return null;
            }
        });
        ((DLNAControlView) control).play("quiet", cast.toString(), 0);
        AppLauncher.runLooper(1500);
        control.findViewById(R.id.dlna_close).performClick();
        AppLauncher.runLooper(1000);
        // The count taken at close must not grow during the next two seconds, which shows that
        // closing the panel stops the once-a-second retry.
        int closed = asks.get();
        AppLauncher.runLooper(2000);
        assertEquals(closed, asks.get());

        // The proxy: byte ranges, a playlist's local entries rewritten to the proxy, a missing file, an unknown path.
        String path = "/fileproxy?path=" + URLEncoder.encode(task.getSavePath(), "UTF-8");
        // bytes=4-11 is inclusive, so eight bytes come back with status 206, and the header gives
        // 36 as the file's total size.
        assertEquals("206 bytes 4-11/36 moov\0\0\0\34", get(path, "bytes=4-11"));
        File playlist = new File(new File(task.getSavePath()).getParent(), "list.m3u8");
        Files.write(playlist.toPath(), Arrays.asList("#EXTM3U", "file:///videos/a.ts"));
        // The local entry is rewritten to a proxy url on the cast host with its path URL-encoded
        // (/ becomes %2F). Each line ends with \n.
        assertEquals("200 null #EXTM3U\nhttp://" + cast.getHost() + ":8992/fileproxy?path=%2Fvideos%2Fa.ts\n",
                get("/fileproxy?path=" + URLEncoder.encode(playlist.getPath(), "UTF-8"), null));
        // A missing file is refused with 403, while a path other than /fileproxy gets 404.
        assertTrue(get(path + ".gone", null).startsWith("403 "));
        assertTrue(get("/other", null).startsWith("404 "));
        // A whole file over 2 GB goes with its length, not chunked.
        File big = new File(playlist.getParent(), "big.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 3L << 30 is 3 × 1073741824 bytes. setLength reaches that size without writing the
            // contents.
            f.setLength(3L << 30);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + LocalProxyServer.PORT + "/fileproxy?path=" + URLEncoder.encode(big.getPath(), "UTF-8")).openConnection();
        // No chunked encoding, and a Content-Length equal to the full size, show a length above
        // Integer.MAX_VALUE is sent whole.
        assertNull(c.getHeaderField("Transfer-Encoding"));
        assertEquals(3L << 30, c.getContentLengthLong());
        // Only the headers have been read, so disconnecting here skips the 3 GB body.
        c.disconnect();
        big.delete();
        // Only the download folder is served.
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), Arrays.asList("notes"));
        // An existing file in the app's files folder, outside the download folder, is still
        // refused with 403.
        assertTrue(get("/fileproxy?path=" + URLEncoder.encode(notes.getPath(), "UTF-8"), null).startsWith("403 "));
    }
}
