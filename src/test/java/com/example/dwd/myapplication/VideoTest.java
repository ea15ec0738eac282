package com.example.dwd.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvolor.utils.FileUtils;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.utils.StringUtils;
import com.example.dwd.myapplication.activity.PlayHistoryListActivity;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.PlayHistory;
import com.selnedor.videoview.NormalVideoView;
import com.selnedor.videoview.VideoPlayActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import io.objectbox.Box;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** An MP4 holding only its moov/mvhd header: enough for the player to know its length. */
    static byte[] mp4(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(36);
        out.writeBytes("moov");
        out.writeInt(28);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeLong(0);
        out.writeInt(1000);
        out.writeInt(seconds * 1000);
        return bytes.toByteArray();
    }

    /** Stores a download task with its file in the download folder (an unfinished one holds the first part). */
    static DownloadModel task(String url, String name, int status, int seconds) throws IOException {
        // Written into the folder named by the downloadPath preference.
        File file = new File(PreferenceManager.getInstance().getStringValue("downloadPath", ""), name);
        Files.write(file.toPath(), mp4(seconds));
        DownloadModel model = new DownloadModel();
        model.setUrl(url);
        model.setFname(name);
        model.setSavePath(file.getPath());
        model.setStatus(status);
        DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(model);
        return model;
    }

    /** Opens the player for a task url as the task list does (null: the one already started), and lets it prepare. */
    static ActivityController<VideoPlayActivity> play(Activity from, String url) throws Exception {
        // launch only starts the activity, and the intent is then taken from the shadow. With
        // null, the intent must already be queued.
        if (url != null) VideoPlayActivity.launch(from, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        AppLauncher.runLooper(500);
        return player;
    }

    static NormalVideoView videoView(Activity player) {
        return player.findViewById(R.id.activity_local_video_view);
    }

    /** Drags the finger up the player's left side by the given share of the screen height. */
    static void brightnessDrag(Activity player, long at, float share) {
        Point screen = new Point();
        player.getWindowManager().getDefaultDisplay().getRealSize(screen);
        View view = videoView(player);
        // x = 10 keeps the touch on the left side.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // A smaller y moves the finger up, by share of the screen height.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_MOVE, 10, 300 - share * screen.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 10, 300 - share * screen.y, 0));
    }

    @Test
    public void finishedVideoPlaysFromFileAndHistoryResumesIt() throws Exception {
        Activity main = AppLauncher.startApp();
        DownloadModel task = task("http://video.test/movie.mp4", "movie.mp4", 3, 120);
        ActivityController<VideoPlayActivity> player = play(main, task.getUrl());
        NormalVideoView view = videoView(player.get());
        assertEquals("file://" + FileUtils.encodeFilePath(task.getSavePath()), view.getPlayPath());
        assertTrue(view.getVideoView().isPlaying());
        assertTrue(StartTest.shows(view, "movie.mp4"));

        // A second brightness drag goes on from where the first one left it (the first starts at half).
        brightnessDrag(player.get(), 0, 0.2f);
        brightnessDrag(player.get(), 1000, 0.1f);
        // From half: 0.5 + 0.2 = 0.7, then + 0.1 = 0.8.
        assertEquals(0.8f, player.get().getWindow().getAttributes().screenBrightness, 0.02f);

        // After a buffering that playback got over, a buffering end once the user paused keeps it paused.
        IMediaPlayer engine = view.getVideoView().getMediaPlayer();
        view.onInfo(engine, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        view.onInfo(engine, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        view.findViewById(R.id.imgBtnPlayOrPause).performClick();
        view.onInfo(engine, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(view.getVideoView().isPlaying());
        view.findViewById(R.id.imgBtnPlayOrPause).performClick();

        // Saved every 1.5 s while playing; leaving pauses and the paused position is kept.
        AppLauncher.runLooper(2000);
        Box<PlayHistory> box = DownloadApplication.getInstance().getBoxStore().boxFor(PlayHistory.class);
        PlayHistory saved = box.getAll().get(0);
        // 2000 ms of play covers at least one save every 1.5 s.
        assertTrue(saved.getPosition() >= 1500);
        assertEquals(120000, saved.getDuration());
        player.pause().stop();
        // Read after the pause, so it is the position that must be kept.
        long left = view.getVideoView().getCurrentPosition();
        // Longer than the 1.5 s save interval, so a save while paused would change the stored
        // position.
        AppLauncher.runLooper(1600);
        player.destroy();
        assertEquals(left, box.get(saved.getId()).getPosition());
        // Gone from the window, the view stops its progress ticks (the released player would show 00:00).
        TextView time = view.findViewById(R.id.tvCurrentTimeMini);
        String shown = time.getText().toString();
        AppLauncher.runLooper(1100);
        assertEquals(shown, time.getText().toString());

        Activity history = Robolectric.buildActivity(PlayHistoryListActivity.class).setup().get();
        AppLauncher.runLooper(500);
        View list = history.getWindow().getDecorView();
        assertTrue(StartTest.shows(list, "已播放：" + StringUtils.generateTime(left) + "   总时长：02:00"));
        ArrayList<View> rows = new ArrayList<>();
        list.findViewsWithText(rows, "movie.mp4", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        VideoPlayActivity replay = play(history, null).get();
        long at = videoView(replay).getVideoView().getCurrentPosition();
        // The replay resumes within a second of the kept position.
        assertTrue(at >= left && at < left + 1000);

        // A remote stream on mobile data waits behind the tip until it is tapped.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch end = new CountDownLatch(1);
        server.createContext("/part.mp4", ex -> {
            // Declares 100 bytes and sends none. The handler then blocks on the latch, holding the
            // connection open until the end of the test.
            ex.sendResponseHeaders(206, 100); // the rest of the file never comes: the task stays unfinished
            ex.getResponseBody().flush();
            try {
                end.await();
            } catch (InterruptedException ignored) {
            }
            ex.close();
        });
        // A cached pool, so the blocked handler does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        NormalVideoView remote = videoView(replay);
        // Robolectric's default active network is mobile, so the tip is shown.
        remote.play(base + "/part.mp4");
        AppLauncher.runLooper(300);
        assertFalse(remote.getVideoView().isPlaying());
        assertTrue(StartTest.shows(remote, "正在使用移动网络，点击继续播放"));
        replay.findViewById(R.id.video_view_top_tip_textview).performClick();
        AppLauncher.runLooper(300);
        assertTrue(remote.getVideoView().isPlaying());

        // Nothing to play (the task can't start on mobile data): one retry, then the player closes.
        ActivityController<VideoPlayActivity> none = play(main, base + "/none.mp4");
        assertFalse(none.get().isFinishing());
        // Time enough for the one retry and the close.
        AppLauncher.runLooper(800);
        assertTrue(none.get().isFinishing());

        // An unfinished task is resumed for playing and plays from the engine's play url.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppLauncher.runLooper(500);
        DownloadModel unfinished = task(base + "/part.mp4", "part.mp4", 5, 60);
        NormalVideoView partView = videoView(play(main, unfinished.getUrl()).get());
        AppLauncher.runLooper(1000);
        assertEquals("file://" + unfinished.getSavePath(), partView.getPlayPath());
        assertTrue(partView.getVideoView().isPlaying());
        // Frees the blocked handler before the server stops.
        end.countDown();
        server.stop(0);
    }
}
