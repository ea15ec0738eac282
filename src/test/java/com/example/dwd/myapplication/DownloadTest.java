/*
 * Holds the shared fixtures of the download tests and one end-to-end test of adding a link by
 * hand. serve builds a loopback HTTP server whose /slow/ paths stall halfway until the static gate
 * opens. network fakes a connectivity change, await polls by running the looper, task reads a
 * stored row by URL, and shown and row find visible views by their text. The test walks from the
 * add sheet to the add screen, watches the half-done row, then releases the gate and checks the
 * saved file, the finished tab and the completion notification.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dwd.myapplication.activity.AddDownloadActivity;
import com.example.dwd.myapplication.activity.MainActivity;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.DownloadModel_;
import com.selnedor.download.DownloadNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import fi.iki.elonen.NanoHTTPD;
import io.objectbox.query.QueryBuilder;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The 200,000 bytes are filled with 7 by serve, so a downloaded file equal to them proves the
     * whole body arrived rather than a zero-filled file.
     */
    static final byte[] DATA = new byte[200_000];
    /** Holds the second half of each /slow/ body back until counted down. */
    static CountDownLatch gate = new CountDownLatch(1);

    /** A loopback HTTP server: /slow/NAME sends half of DATA, then the rest once the gate opens; /NAME sends it at once. */
    static NanoHTTPD serve() throws Exception {
        Arrays.fill(DATA, (byte) 7);
        // Port 0 lets the system pick a free port, and callers read it back with getListeningPort.
        NanoHTTPD http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession s) {
                // Each request gets its own stream over the same DATA array, so concurrent
                // downloads never share a read position.
                InputStream in = new ByteArrayInputStream(DATA) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        // The equality check works only because reads never cross the midpoint,
                        // which the cap below ensures. An interrupt while waiting ends the stream
                        // early with -1.
                        if (s.getUri().startsWith("/slow/") && pos == DATA.length / 2) {
                            try { gate.await(); } catch (InterruptedException e) { return -1; }
                        }
                        // Below half, a read is capped at the bytes left to the midpoint, so pos
                        // lands exactly on 100,000. At pos 96,000 with len 8,192, for example,
                        // only 4,000 bytes are read. From half on, len is used unchanged.
                        return super.read(b, off, Math.min(len, pos < DATA.length / 2 ? DATA.length / 2 - pos : len));
                    }
                };
                // The fixed length of 200,000 makes the full size known to the client while the
                // second half is still held back.
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", in, DATA.length);
            }
        };
        // true makes the server threads daemons, so a server left running does not keep the JVM
        // alive.
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return http;
    }

    /**
     * Makes the given type the active, connected network and then broadcasts CONNECTIVITY_ACTION.
     * The shadow alone only changes what later queries return, and the broadcast is what wakes
     * registered receivers.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the looper in 200 ms steps until the condition holds, up to 100 steps or 20 seconds of
     * looper time. It then asserts the condition once more, so a timeout fails the test.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) AppLauncher.runLooper(200);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches the URL exactly and case-sensitively. findFirst gives null while no task has that
     * URL, which callers guard against where the row may not exist yet.
     */
    static DownloadModel task(String url) {
        return DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .equal(DownloadModel_.url, url, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
    }

    /** The shown view whose text is exactly the text. */
    static View shown(Activity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches part of the text and ignores case, so the loop keeps only a
        // visible view whose text is exactly equal, and the first such view wins.
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        return null;
    }

    /** The shown list row (child of a RecyclerView) whose name is the text. */
    static View row(Activity activity, String name) {
        // Climbs from the matching text view to the ancestor that sits directly in a RecyclerView.
        // If the climb reaches the window root first, there is no row and null is returned.
        View v = shown(activity, name);
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v != null && v.getParent() instanceof RecyclerView ? v : null;
    }

    static void tab(Activity main, String title) {
        // Throws when no visible view has the title.
        shown(main, title).performClick();
    }

    @Test
    public void linkAddedFromSheetDownloadsToFileAndShowsInFinished() throws Exception {
        StubServer.start();
        NanoHTTPD http = serve();
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = AppLauncher.startApp();
        String url = "http://127.0.0.1:" + http.getListeningPort() + "/slow/payload.bin";

        // Add button → sheet → 添加链接 → the add screen; an empty field gets the code's message.
        main.findViewById(R.id.iv_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_link).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("superdownload://add", route.getDataString());
        // Robolectric only records started activities, so the add screen is built by hand from the
        // captured intent.
        AddDownloadActivity add = Robolectric.buildActivity(AddDownloadActivity.class, route).setup().get();
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请输入下载链接.", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_input)).setText(url);
        add.findViewById(R.id.add_btn).performClick();
        assertEquals("添加下载成功.", ShadowToast.getTextOfLatestToast());
        // A successful add returns to MainActivity and finishes the add screen.
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        assertTrue(add.isFinishing());

        // Half the body arrived: the 下载中 row shows it.
        await(() -> row(main, "payload.bin") != null && ((ProgressBar) row(main, "payload.bin").findViewById(R.id.download_progress_bar)).getProgress() == 50);
        View r = row(main, "payload.bin");
        String info = ((TextView) r.findViewById(R.id.download_info)).getText().toString();
        assertTrue(info, info.startsWith("下载中  97.66KB/195.31KB"));
        assertTrue(r.findViewById(R.id.rangeinfo_bar).isShown());

        // Releases the rest of the body, and the latch stays open once counted down.
        gate.countDown();
        await(() -> task(url).getStatus() == 3);
        File file = new File(task(url).getSavePath());
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
        tab(main, "已完成");
        await(() -> row(main, "payload.bin") != null);
        // Any posted notification whose title is the file name plus 下载完成 counts, whatever its
        // position.
        boolean notified = false;
        for (Notification n : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            notified |= "payload.bin下载完成".equals(n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notified);
        // A text update is posted.
        new DownloadNotification(main, 9, R.drawable.ic_logo_notification, "a", "b").updateText("t", "m");
        assertEquals("t", shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9).extras.getString(Notification.EXTRA_TITLE));
        http.stop();
    }
}
