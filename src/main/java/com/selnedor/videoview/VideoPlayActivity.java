/*
 * Plays a downloaded item in a full-screen NormalVideoView, looking it up by the downloadUrl
 * extra. initData asks the download service for play info, retries once after a second if the info
 * is missing, and otherwise closes. playVideo loads or creates a saved playback record, registers
 * this activity as the view's listener, and starts playback. The view then calls back here to read
 * and save the position. onStart and onStop switch the view out of and into its little window, and
 * when a preference is on, onStart may send the user to the overlay permission screen.
 */
package com.selnedor.videoview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadInfo;
import com.selnedor.download.MyService;
import com.selnedor.download.PlayHistory;
import com.selnedor.download.PlayHistory_;
import com.selnedor.utils.Log;
import com.dalvolor.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import io.objectbox.query.QueryBuilder;

public class VideoPlayActivity extends BaseActivity implements NormalVideoView.NormalVideoViewListener {
    NormalVideoView videoView;
    /**
     * Runs on the main thread. onDestroy clears it, so pending retries and UI posts never run
     * after destruction.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until playVideo runs. The listener is registered only after this is set, so the view's
     * position callbacks always find it.
     */
    private PlayHistory playHistory;
    /**
     * True when the play URL uses the file scheme.
     */
    boolean localFile;
    /** The overlay settings screen was opened from here and has not answered yet. */
    private boolean overlayAsked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    public void initView() {
        super.initView();
        videoView = (NormalVideoView) findViewById(R.id.activity_local_video_view);
    }

    @Override
    public void initData() {
        // Without a service or an extra there is nothing to play, so the activity finishes.
        final String downloadUrl = getIntent().getStringExtra("downloadUrl");
        final MyService service = DownloadApplication.getInstance().getMyService();
        if(service != null && downloadUrl != null){
            DownloadInfo info = service.getPlayInfo(downloadUrl, null);
            System.out.println("playInfo->"+(info != null ? info.getUrl() : null));
            // Play info may not be ready yet. It is checked once more after 1000 ms, and the
            // activity closes if it is still missing.
            if(info == null || TextUtils.isEmpty(info.getUrl())){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DownloadInfo info = service.getPlayInfo(downloadUrl, null);
                        if(info != null && !TextUtils.isEmpty(info.getUrl())){
                            playVideo(downloadUrl, info);
                            return;
                        }
                        finish();
                    }
                }, 1000);
                return;
            }
            playVideo(downloadUrl, info);

        }else{
            finish();
        }
    }

    private void playVideo(String downloadUrl, DownloadInfo info) {
        try{
            // Finds the first record whose downUrl matches exactly, with case. If there is none, a
            // new record with the title and task URL is created and stored.
            playHistory = DownloadApplication.getInstance().getBoxStore().boxFor(PlayHistory.class).query()
                    .equal(PlayHistory_.downUrl, downloadUrl, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
            if(playHistory == null){
                playHistory = new PlayHistory();
                playHistory.setDownUrl(downloadUrl);
                playHistory.setTitle(info.getTitle());
                playHistory.setParrentDownUrl(info.getTaskUrl());
                DownloadApplication.getInstance().getBoxStore().boxFor(PlayHistory.class).put(playHistory);
            }
            videoView.setListener(this);
            videoView.setVideoTitle(info.getTitle());
            localFile = "file".equals(Uri.parse(info.getUrl()).getScheme());
            Log.d("playUrl->" + info.getUrl());
            videoView.play(info.getUrl());
        }catch (Exception e){
            // Any failure while setting up shows a playback-failed toast and closes the activity.
            e.printStackTrace();
            showToast("播放视频失败~");
            finish();
        }
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Keeps the screen on during playback. It is set before the content layout is applied.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Entry point; initData reads the extra this puts in.
     */
    public static void launch(Context context, String downloadUrl){
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("downloadUrl", downloadUrl);
        context.startActivity(intent);
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    /**
     * Reads a flag by reflection from an application class found by name. If the class or a method
     * is missing, or any call fails, it returns true.
     */
    public static boolean isAdEnabled() {
        try {
            Class<?> appClass = Class.forName("com.example.dwd.myapplication.app.MyApplication");
            Method m = appClass.getMethod("getInstance");
            Object obj = m.invoke(null);
            Method m2 = appClass.getMethod("showAd", boolean.class);
            return (boolean) m2.invoke(obj, true);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onActivityResume();
        // Shows the system UI 500 ms after resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.setSystemUiVisible(true);
            }
        }, 500);
    }

    @Override
    public long getPlayPosition() {
        return playHistory.getPosition();
    }

    @Override
    public void savePosition(IMediaPlayer mediaPlayer) {
        // Stores both position and duration in the same record, so the next launch can resume from
        // it.
        playHistory.setPosition(mediaPlayer.getCurrentPosition());
        playHistory.setDuration(mediaPlayer.getDuration());
        DownloadApplication.getInstance().getBoxStore().boxFor(PlayHistory.class).put(playHistory);
    }

    @Override
    public void onExit() {
        finish();
    }

    @Override
    public boolean isLocalFile() {
        return localFile;
    }

    @Override
    public void onMediaPrepared() {

    }

    long startTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the retry and the delayed UI post before playback stops.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        // 1000 * 60 * 10 = 600000 ms. The time is measured from onCreate, not from the start of
        // playback.
        if(System.currentTimeMillis() - startTime > 1000 * 60 * 10) {
            MobclickAgent.onEvent(this, "event_play_more_than_10_mins");
        }
        RxBus.getDefault().post(new EmptyController());
    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back presses are ignored.
        if(videoView.isLocked()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: the little window is shown while the activity is hidden and closed
        // when it returns.
        videoView.stopLittleWindow();
        // Asks only on API 26+, only when the little-window preference is on, and only when no
        // request is already pending.
        if(Build.VERSION.SDK_INT >= 26 && !overlayAsked
                && PreferenceManager.getInstance().getBooleanValue("switchLittleWindow", false)){
            checkOverlayPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.startLittleWindow();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    protected boolean checkOverlayPermission(){
        // 没有悬浮窗授权，去授权
        if (!Settings.canDrawOverlays(this)) {
            showToast("使用本应用需要您开启悬浮窗权限，请前往设置。");
            // Opens the overlay settings for this package with request code 1000, which
            // onActivityResult checks.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1000);
            // Set so that the onStart that follows the settings screen does not open it again
            // before a result arrives.
            overlayAsked = true;
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000 && Build.VERSION.SDK_INT >= 26){
            // The user has answered; the next start of the player asks again if still refused.
            overlayAsked = false;
        }
    }
}
