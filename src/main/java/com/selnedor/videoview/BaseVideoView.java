/*
 * Video player widget built on IjkVideoView: it inflates its own layout, wires the buttons and
 * player callbacks to itself, and adds gesture seeking, volume and brightness, DLNA casting,
 * subtitle files, audio-track switching, a floating window and sensor-driven landscape flipping.
 * play() resets state and sets the URI. onPrepared then seeks to a cast-return or
 * subclass-supplied start position, decides whether to start or hold for mobile data, and starts
 * Handler loops for progress, network speed and player info. Shared flags such as playbackReady,
 * pausedByLifecycle, pausedByUser, bufferingPaused, floatWindowOpen and locked decide when start
 * or resume may run. The host must forward onActivityResume and onActivityPause; attaching and
 * detaching register and release the network receiver, the orientation sensor and the screen
 * monitor.
 */
package com.selnedor.videoview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.codekidlabs.storagechooser.StorageChooser;
import com.codekidlabs.storagechooser.Content;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dianping.movieheaven.utils.StringUtils;
import com.selnedor.download.DownloadApplication;
import com.selnedor.utils.Log;
import com.selnedor.videoview.dlna.DLNAControlView;
import com.selnedor.videoview.dlna.DeviceListDialog;
import com.selnedor.videoview.dlna.DlnaManager;
import com.dalvolor.utils.NetUtils;
import com.dalvolor.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

import rx.Subscription;

import tcking.github.com.giraffeplayer.IjkVideoView;
import tcking.github.com.giraffeplayer.SurfaceRenderView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * 视频播放器
 */
public abstract class BaseVideoView extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    public static final String TAG = "BaseVideoView";

    /**
     * 手势识别
     */
    private GestureDetector gestureDetector;
    private AudioManager audioManager;// 音量控制器
    /**
     * Both values are for STREAM_MUSIC and are read once in initViews; currentVolume is read again
     * on every volume scroll step, so changes made by hardware keys are picked up before stepping.
     */
    private int maxVolume, currentVolume;// 最大音量与当前播放音量

    /**
     * Assigned only in onInfo, and polled by uiHandler. onPlayerUpdate ignores null, so
     * onPlayerAttached runs only after the player has reported at least one info event.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * 正常或全屏切换的监听
     */
    private FullScreenListener fullScreenListener;

    /**
     * The view fields below are assigned by findViewById in initViews, which the constructor calls
     * right after inflating, so they stay null until construction finishes.
     */
    IjkVideoView videoView;
    LinearLayout titleBarLayout;
    ImageButton lockButton;
    LinearLayout controllerLayout;

    /**
     * 视频正在缓冲,请求网络时的提示布局
     */
    LinearLayout tipLayout;
    /**
     * 视频正在缓冲,请求网络时的加载条
     */
    ProgressBar infoProgressBar;

    ImageButton backButton;
    TextView titleView;
    ImageButton playPauseButton;
    /**
     * Its max is set to 1000 in initViews, so progress is in thousandths of the duration rather
     * than milliseconds.
     */
    SeekBar seekBar;
    /**
     * 控制层当前时间
     */
    TextView currentTimeView;
    /**
     * seekbar旁边的时间显示
     */
    TextView driverMiniView;
    /**
     * 视频总长
     */
    TextView durationView;

    /**
     * 缓冲时的显示加载速度
     */
    TextView speedInfoView;

    TextView dlnaTextView;

    ImageButton fullScreenButton;

    /**
     * 手势操作提示
     */
    RelativeLayout volumeGestureLayout;
    RelativeLayout brightGestureLayout;
    RelativeLayout progressGestureLayout;
    TextView volumePercentView;
    TextView brightPercentView;
    TextView progressTimeView;

    ImageView progressIcon;
    ImageView volumeIcon;
    ImageView brightIcon;

    /**
     * 上一个/下一个视频的监听
     */
    private VideoPreOrNextListener preOrNextListener;
    /**
     * 全屏
     */
    protected boolean fullScreen = false;
    /**
     * Shown in the title bar and passed to the casting controller as the media title when a device
     * is picked.
     */
    private String videoTitle = "";
    /**
     * Flipped by every ACTION_DOWN in onTouch and kept in sync by showControls and
     * setVideoViewHeight.
     */
    private boolean controlsVisible = true;// 控制层是否可见
    /**
     * True while the seek bar thumb is held; updateProgress then returns 0 without touching the
     * views, and progressHandler stops rescheduling itself.
     */
    private boolean userSeeking = false;


    TextView movieSpeedView;
    DLNAControlView dlnaControlView;
    TextView aspectRatioView;
    FrameLayout topTipLayout;
    TextView topTipTextView;
    ProgressBar bottomProgressBar;

    /**
     * 是否是本地文件
     */
    private boolean localFile = false;

    /**
     * Built lazily by startDlnaSearch after the first onPrepared; before that, tapping the casting
     * button does nothing.
     */
    private DeviceListDialog deviceListDialog;
    /**
     * While true, onTouch consumes touches without passing them to the gesture detector,
     * showControls leaves the bars hidden, and OrientationHandler ignores sensor angles.
     */
    private boolean locked = false;// 锁定控件

    /**
     * Minimum movement, in dp, of a single scroll event for it to count as one seek or volume
     * step; smaller moves are ignored.
     */
    private static final float SEEK_THRESHOLD_DP = 2;// 快进阈值
    private static final int GESTURE_PROGRESS = 1;// 手势标识_进度
    private static final int GESTURE_VOLUME = 2;// 手势标识_音量
    private static final int GESTURE_BRIGHTNESS = 3;// 手势标识_亮度
    /**
     * 当前模式。0.无 1.进度 2.音量 3.亮度
     */
    private int gestureMode = 0;
    /**
     * 滑动事件引发的seek
     */
    boolean seekPending = false;

    /**
     * Holds only audio tracks, rebuilt on each onPrepared; positions here are what the track
     * dialog shows.
     */
    private List<ITrackInfo> trackInfos = new ArrayList<>();
    /**
     * Position in trackInfos of the chosen audio track, not the player's own stream index.
     */
    private int selectedTrackIndex = 0;

    /**
     * Created without a Looper, so it is bound to the thread that constructs the view. Each tick
     * re-posts itself aligned to the next whole second, e.g. position 12345 ms gives a delay of
     * 1000 - 345 = 655 ms, so the next tick lands near 13000 ms.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                long pos = updateProgress();
                if (!userSeeking) {
                    msg = obtainMessage(MSG_UPDATE_PROGRESS);
                    // The loop ends while userSeeking is true; onStopTrackingTouch starts it
                    // again.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
            }
        }
    };

    /**
     * Any message hides the controls; callers use what 0, and showControls removes pending ones
     * before deciding whether to schedule another.
     */
    private Handler hideControlsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showControls(false);
        }

    };

    private static final int MSG_UPDATE_PROGRESS = 2;

    /**
     * Unsubscribed in onDetachedFromWindow if still active.
     */
    Subscription subscription = null;
    /**
     * playPath and playExtra are kept so that retryPlay, error retries and returning from casting
     * can replay the same source.
     */
    protected String playPath;
    protected String playExtra;
    /**
     * 投屏控制返回时的播放位置
     */
    int seekPosition;
    /**
     * playSpeedIndex is the checked row of the speed dialog, and playSpeed is parsed from that
     * row's label.
     */
    float playSpeed = 1.0F;
    int playSpeedIndex = 0;
    /**
     * Index into ASPECT_RATIOS and the checked row of the fill-mode dialog.
     */
    int aspectRatioIndex = 0;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    /**
     * Maps the fill dialog row to the value passed to setAspectRatio; its six entries equal their
     * indices and line up with the dialog's six labels.
     */
    public static final int[] ASPECT_RATIOS = new int[]{0, 1, 2, 3, 4, 5};

    /**
     * The layout must be inflated before initViews because initViews looks every child up by id.
     * The first auto-hide of the controls is scheduled for 4 s after construction.
     */
    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.video_view, this, true);
        ButterKnife.bind(this);// 绑定布局
        initViews(context);
        hideControlsHandler.sendEmptyMessageDelayed(0, 4000);
        createTime = System.currentTimeMillis();
    }

    /**
     * 控制是否显示广告
     * @return true显示 false 不显示
     */
    public boolean shouldShowAd(){
        // Looks the application class up by name, calls its static getInstance and then
        // showAd(true). Any failure, such as the class or method being absent, is swallowed and
        // the method returns true.
        try {
            Class aClass = Class.forName("com.example.dwd.myapplication.app.MyApplication");
            Object obj = aClass.getMethod("getInstance").invoke(null);
            return (boolean)aClass.getMethod("showAd",boolean.class).invoke(obj, true);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 初始化播放器参数
     */
    private void initViews(Context context) {
        // Finds every child view, routes clicks, touches and player callbacks to this object, and
        // sets up audio, gestures, casting and the orientation sensor; the sensor is only
        // registered later, in onAttachedToWindow.
        videoView = (IjkVideoView) findViewById(R.id.videoview);
        titleBarLayout = (LinearLayout) findViewById(R.id.view_title_bar);
        lockButton = (ImageButton) findViewById(R.id.btn_player_lock);
        controllerLayout = (LinearLayout) findViewById(R.id.rtlController);
        tipLayout = (LinearLayout) findViewById(R.id.video_view_tip);
        infoProgressBar = (ProgressBar) findViewById(R.id.infoProgressBar);
        backButton = (ImageButton) findViewById(R.id.imgBtnBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        playPauseButton = (ImageButton) findViewById(R.id.imgBtnPlayOrPause);
        seekBar = (SeekBar) findViewById(R.id.skBarTime);
        currentTimeView = (TextView) findViewById(R.id.tvCurrentTimeMini);
        driverMiniView = (TextView) findViewById(R.id.tvDriverMini);
        durationView = (TextView) findViewById(R.id.tvDurationTime);
        fullScreenButton = (ImageButton) findViewById(R.id.imgBtnFullScreen);
        volumeGestureLayout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        brightGestureLayout = (RelativeLayout) findViewById(R.id.gesture_bright_layout);
        progressGestureLayout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        volumePercentView = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        brightPercentView = (TextView) findViewById(R.id.geture_tv_bright_percentage);
        progressTimeView = (TextView) findViewById(R.id.geture_tv_progress_time);
        progressIcon = (ImageView) findViewById(R.id.gesture_iv_progress);
        volumeIcon = (ImageView) findViewById(R.id.gesture_iv_player_volume);
        brightIcon = (ImageView) findViewById(R.id.gesture_iv_player_bright);
        speedInfoView = (TextView) findViewById(R.id.tvInfoSpeed);
        dlnaTextView = (TextView) findViewById(R.id.video_view_tv_dlna);
        movieSpeedView = (TextView) findViewById(R.id.video_view_movie_speed);
        dlnaControlView = (DLNAControlView) findViewById(R.id.video_view_dlna);
        aspectRatioView = (TextView) findViewById(R.id.video_view_movie_aspect_radio);
        topTipLayout = (FrameLayout) findViewById(R.id.video_view_top_tip);
        topTipTextView = (TextView) findViewById(R.id.video_view_top_tip_textview);
        bottomProgressBar = (ProgressBar) findViewById(R.id.video_view_bottom_progress_bar);
        subtitleView = (TextView) findViewById(R.id.video_tv_subtitle);

        subtitlesButton = (TextView) findViewById(R.id.video_view_movie_subtitles);
        voiceChangeView = (TextView) findViewById(R.id.video_view_movie_voice_change);

        titleView.setText(videoTitle);
        lockButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        topTipTextView.setOnClickListener(this);
        subtitlesButton.setOnClickListener(this);
        voiceChangeView.setOnClickListener(this);
        videoView.setOnCompletionListener(this);// 播放完成后触发
        videoView.setOnInfoListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);// 播放出错时触发
        videoView.setOnBufferingUpdateListener(this);
        videoView.requestFocus();
        // The touch listener sits on the whole player, so gestures work over the video and the
        // overlays alike.
        setOnTouchListener(this);
        dlnaTextView.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // A 0..1000 range lets the seek bar address 1/1000 of the duration, e.g. 600 ms steps on a
        // 10-minute video.
        seekBar.setMax(1000);

        // The speed button stays hidden until onPrepared shows it, and play() hides it again for
        // each new source.
        movieSpeedView.setVisibility(GONE);
        movieSpeedView.setOnClickListener(this);
        aspectRatioView.setOnClickListener(this);

        gestureDetector = new GestureDetector(context, new GestureListener());
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量
        // 投屏功能开关
        if (isDlnaSupported()) {
            // Casting is offered only when the subclass allows it. The seek listener below is how
            // the cast controller hands back to local playback.
            dlnaTextView.setVisibility(View.VISIBLE);
            dlnaControlView.setListener(new DLNAControlView.SeekListener() {

                @Override
                public void onSeek(int position) {
                    // The position returned by the cast controller (seconds) is stored here in ms
                    // and used by getStartPosition() on the next onPrepared, so local playback
                    // resumes where casting left off.
                    seekPosition = position * 1000;
                    dlnaControlView.setVisibility(GONE);
                    play(playPath, playExtra);
                }
            });
        }

        // The accelerometer readings go through OrientationSensorListener, which posts angles to
        // OrientationHandler on the constructing thread.
        orientationHandler = new OrientationHandler();
        sensorManager = (SensorManager) getContext().getSystemService(
                Context.SENSOR_SERVICE);
        rotationSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationSensorListener(orientationHandler);

    }

    /**
     * Updates the title bar at once and is read again when casting starts.
     */
    public void setVideoTitle(String title) {
        this.videoTitle = title;
        titleView.setText(title);
    }

    public void play(String videoPath) {
        play(videoPath, null);
    }

    /**
     * Stops the current source, marks playback not ready, shows the buffering tip and starts the
     * network-speed loop, then sets the new URI. Once the URI is set, playbackReady is true again,
     * so the start in onPrepared is allowed.
     */
    public void play(String videoPath, String extra) {
        stopPlayback();
        autoStartIfAllowed();
        playbackReady = false;
        playExtra = extra;
        movieSpeedView.setVisibility(GONE);
        ((TextView) tipLayout.findViewById(R.id.tvInfoTip)).setText(Html.fromHtml("<font color=#cc0029>缓冲中....</font>"));
        tipLayout.setVisibility(View.VISIBLE);
        uiHandler.sendEmptyMessage(MSG_UPDATE_NETSPEED);
        infoProgressBar.setVisibility(View.VISIBLE);
        // Resetting the counter gives each new source two silent reloads in onError before failure
        // is reported.
        errorRetryCount = 0;
        localFile = !videoPath.startsWith("http://") && !videoPath.startsWith("https://");
        playPath = videoPath;
        // The hardware-decode preference is applied per play() call, so changing it takes effect
        // from the next source.
        videoView.setUsingMediaCodec(PreferenceManager.getInstance().getBooleanValue("switchVideoHardDecode", false));
        if (tipLayout.getVisibility() == View.GONE) {
            tipLayout.setVisibility(View.VISIBLE);
        }
        // Hidden until onPrepared calls startDlnaSearch, which shows it again.
        dlnaTextView.setVisibility(View.GONE);
        setVideoURI(videoPath);
        playbackReady = true;
    }

    /**
     * Ads play only if both the reflective app check and the download application's own flag allow
     * them.
     */
    protected boolean shouldPlayAd(){
        if (!shouldShowAd()) {
            return false;
        }
        return !DownloadApplication.getInstance().isCloseAd();
    }

    private void setVideoURI(String videoPath) {
        videoView.setVideoURI(Uri.parse(videoPath));
    }

    /**
     * Shows the casting button and builds the device dialog once; later calls only change
     * visibility.
     */
    private void startDlnaSearch() {
        dlnaTextView.setVisibility(VISIBLE);
        // 初始化投屏
        if (deviceListDialog == null) {
            deviceListDialog = new DeviceListDialog(getContext());
            deviceListDialog.setOnDeviceSelectedListener(new DeviceListDialog.OnDeviceSelectedListener() {

                @Override
                public void onDeviceSelected(Device device) {
                    DlnaManager.getInstance().setSelectedDevice(device);
                    // The current position is converted to whole seconds, which is the unit
                    // dlnaControlView.play takes and SeekListener.onSeek returns.
                    int position = videoView.getCurrentPosition() / 1000;
                    stopPlayback();
                    dlnaControlView.setVisibility(View.VISIBLE);
                    String proxyPath = localFile ? "http://" + LocalProxyServer.getLocalIpAddress() + ":" + LocalProxyServer.PORT + "/fileproxy?path=" + URLEncoder.encode(playPath.replace("file://", "")) :
                            playPath.replaceFirst("(http://127\\.0\\.0\\.1)|(http://localhost)", "http://" + LocalProxyServer.getLocalIpAddress());
                    MobclickAgent.onEvent(getContext(), "event_dlna");
                    dlnaControlView.play(videoTitle, proxyPath, position);
                }
            });

        }
    }

    /**
     * 设置播放器显示高度
     *
     * @param fullScreen 是否全屏显示
     */
    public void setVideoViewHeight(boolean fullScreen) {
        // Full screen uses the real screen height; small mode uses half the screen width, e.g.
        // 1080 px wide gives a 540 px tall player. Both are measured at call time, so they follow
        // the current orientation.
        ViewGroup.LayoutParams videoViewParams = getLayoutParams();
        this.fullScreen = fullScreen;
        if (fullScreen) {
            videoViewParams.height = getScreenHeight();
            if (controlsVisible) {
                lockButton.setVisibility(VISIBLE);
            }
            fullScreenButton.setVisibility(View.GONE);
        } else {
            lockButton.setVisibility(GONE);
            if (fullScreenButton.getVisibility() == View.GONE) {
                fullScreenButton.setVisibility(View.VISIBLE);
            }
            // Leaving full screen restores the system bars and forces the title and control bars
            // back on, restarting the progress loop if they had been hidden.
            setSystemUiVisible(false);
            if (titleBarLayout.getVisibility() == GONE) {
                controlsVisible = true;
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                titleBarLayout.setVisibility(VISIBLE);
                controllerLayout.setVisibility(VISIBLE);
            }
            videoViewParams.height = (int) (getScreenWidth() * 0.5);
        }
        setLayoutParams(videoViewParams);
    }

    int screenHeight;
    int screenWidth;

    /**
     * Starts from DisplayMetrics, which can exclude system bars, then asks for the real size by
     * reflection: getRawHeight and getRawWidth on API 14-16, getRealSize on 17 and above. If
     * reflection fails, the metrics values stand. It requires appContext to be an Activity.
     */
    public void getRealScreentData() {
        WindowManager windowManager = ((Activity) appContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) mGetRawH.invoke(display);
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= 17) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                screenHeight = realSize.y;
                screenWidth = realSize.x;

            } catch (Exception e) {

            }
        }
    }


    /**
     * 返回屏幕高度
     */
    private int getScreenHeight() {
        // Re-measures on every call instead of caching, so values follow rotation between
        // gestures.
        getRealScreentData();
        return screenHeight;
    }

    private int getScreenWidth() {
        getRealScreentData();
        return screenWidth;
    }

    /**
     * 控制播放和暂停
     */
    private void togglePlayPause() {
        // The button shows the action that is now available. pausedByUser is read by
        // onActivityResume and startLittleWindow so that a manual pause survives the activity
        // returning and blocks the floating window.
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.action_btn_play);
            pausePlayback();
            pausedByUser = true;
        } else {
            playPauseButton.setImageResource(R.drawable.action_btn_pause);
            startPlayback();
            pausedByUser = false;
        }
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        // Handles every clickable control by view id; several branches cast the context to
        // Activity for window or dialog access.
        int id = v.getId();
        if (id == R.id.imgBtnBack) {
            // 退出全屏播放
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreenChanged(false);
            }

            onExitFullScreen();
            setWindowFlags(false);
            setVideoViewHeight(false);
        } else if (id == R.id.imgBtnPlayOrPause) {

            togglePlayPause();

        } else if (id == R.id.imgBtnFullScreen) {
            if (fullScreenListener != null) {
                fullScreenListener.onFullScreenChanged(true);
            }
            setWindowFlags(true);

            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setVideoViewHeight(true);

        } else if (id == R.id.btn_player_lock) {
            // The lock listener is told of the new state before the controls are hidden or shown
            // for it.
            locked = !locked;
            if (lockListener != null) {
                lockListener.onLockChanged(locked);
            }
            if (locked)
                lockButton.setBackgroundResource(R.drawable.action_btn_locked);
            else
                lockButton.setBackgroundResource(R.drawable.action_btn_unlock);
            // Locking hides the bars; unlocking shows them, and they hide again after 3 s if
            // playing.
            showControls(!locked);
        } else if (id == R.id.video_view_tv_dlna) {
            if (deviceListDialog != null) {
                deviceListDialog.show();
            }
        } else if (id == R.id.video_view_top_tip_textview) {
            // Tapping the mobile-data tip means the user accepts mobile data; tipDismissed stops
            // onPrepared from pausing again, and the source is reloaded.
            topTipLayout.setVisibility(View.GONE);
            tipDismissed = true;
            retryPlay();
        } else if (id == R.id.video_view_movie_speed) {
            final String[] items = new String[]{"1.0x", "1.25x", "1.5x", "2.0x"};
            new MaterialDialog.Builder(getContext()).a("设置播放速度").items(items).itemsCallbackSingleChoice(playSpeedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    playSpeedIndex = which;
                    // The label's value is used directly, e.g. "1.25x" becomes 1.25f.
                    playSpeed = Float.parseFloat(items[which].replace("x", ""));
                    videoView.setPlaySpeed(playSpeed);
                    return true;
                }
            }).c("设置").e("取消").i();
        } else if (id == R.id.video_view_movie_aspect_radio) {
            final String[] items = new String[]{"适应屏幕", "充满屏幕", "适应视频", "MATCH_PARENT", "16:9", "4:3"};
            new MaterialDialog.Builder(getContext()).a("设置屏幕填充").items(items).itemsCallbackSingleChoice(aspectRatioIndex, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    aspectRatioIndex = which;
                    videoView.setAspectRatio(ASPECT_RATIOS[aspectRatioIndex]);
                    return true;
                }
            }).c("设置").e("取消").i();
        } else if (id == R.id.video_view_movie_voice_change) {
            // Labels come from the audio tracks collected in onPrepared, so the dialog's rows line
            // up with trackInfos positions.
            List<String> list = new ArrayList<>();
            for (ITrackInfo trackInfo : trackInfos) {
                list.add(trackInfo.getInfoInline());
            }
            new MaterialDialog.Builder(getContext()).a("切换声道").items(list).itemsCallbackSingleChoice(selectedTrackIndex, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    try {
                        // The row is mapped to the player's stream index by getTrackIndex, then
                        // that track is deselected and selected. Any failure, such as a player
                        // that is not an IjkMediaPlayer, is printed and selectedTrackIndex keeps
                        // its old value.
                        ITrackInfo iTrackInfo = trackInfos.get(which);
                        IMediaPlayer player = videoView.getMediaPlayer();
                        int index = getTrackIndex(iTrackInfo);
                        ((IjkMediaPlayer) player).deselectTrack(index);
                        ((IjkMediaPlayer) player).selectTrack(index);
                        selectedTrackIndex = which;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return true;
                }
            }).c("选择").e("取消").i();
        } else if (id == R.id.video_view_movie_subtitles) {
            // Opens a file picker limited to srt and ass files; the selection callback parses the
            // file into subtitles.
            final Content chooserConfig = new Content();
            chooserConfig.e("选择字幕文件");
            chooserConfig.a("选择");
            chooserConfig.d("取消");
            chooserConfig.f("内部存储卡");
            chooserConfig.g("剩余 %s");
            ArrayList<String> paths = new ArrayList<>();
            paths.add("srt");
            paths.add("ass");
            StorageChooser chooser = new StorageChooser.Builder()
                    .withActivity((Activity) getContext())
                    .withFragmentManager(((Activity) getContext()).getFragmentManager())
                    .a(false)
                    .b(true)
                    .d("file")
                    .e(true)
                    .i(true)
                    .withContent(chooserConfig)
                    .j(false)
                    .a(paths)
                    .c();
            chooser.b();
            chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {
                    try {
                        // The parser is chosen by file extension, ignoring case. The result
                        // replaces subtitles, which updateProgress reads on every tick; onPrepared
                        // clears it for the next source.
                        com.zlm.subtitlelibrary.b.a_2 tempInternalParser = new com.zlm.subtitlelibrary.b.a.a_2();
                        if (path.toLowerCase().endsWith(".srt")) {
                            tempInternalParser = new com.zlm.subtitlelibrary.b.b.a_2();
                        } else if (path.toLowerCase().endsWith(".ass")) {
                            tempInternalParser = new com.zlm.subtitlelibrary.b.a.a_2();
                        }
                        subtitles = tempInternalParser.b(new File(path));
                        subtitleView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 反射获取音轨在播放器中的索引
     *
     * @param iTrackInfo
     * @return
     */
    private int getTrackIndex(ITrackInfo iTrackInfo) {
        // Reads the track's private mStreamMeta field by reflection to get the player's stream
        // index. If reflection fails, the error is printed and 0 is returned.
        Field f = null;
        int index = 0;
        try {
            f = IjkTrackInfo.class.getDeclaredField("mStreamMeta");
            f.setAccessible(true);
            IjkMediaMeta.IjkStreamMeta meta = (IjkMediaMeta.IjkStreamMeta) f.get(iTrackInfo);
            index = meta.mIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Lets the host check the lock, e.g. before handling a back press.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * 手势识别
     */
    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * -1 means the start brightness is not read yet; onDown resets it so each gesture starts
         * from the current window brightness.
         */
        float startBrightness = -1f;// 初始亮度
        /**
         * True only until the first onScroll after onDown, so the gesture's mode is picked once
         * from its first movement.
         */
        private boolean gestureDown = false;

        @Override
        public boolean onDown(MotionEvent event) {
            super.onDown(event);
            gestureDown = true;
            startBrightness = -1f;
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap toggles playback the same way as the play/pause button.
            togglePlayPause();// 双击播放
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * GestureDetector reports distanceX and distanceY as previous minus current position, so
         * positive distanceX means the finger moved left (rewind) and positive distanceY means it
         * moved up.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getY();
            // At the start of a gesture the preview position is seeded from the current playback
            // position, and any earlier pending seek is dropped.
            if (gestureMode == 0) {
                draggedPosition = videoView.getCurrentPosition();
                seekPending = false;
            }
            if (gestureDown) {
                // Mostly horizontal movement picks progress. Vertical movement picks volume on the
                // right two fifths and brightness on the left two fifths, measured from the
                // touch-down x. On a 1080 px wide screen that is x > 648 for volume and x < 432
                // for brightness; the middle fifth leaves the mode at 0, so the gesture does
                // nothing.
                if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    progressGestureLayout.setVisibility(VISIBLE);
                    volumeGestureLayout.setVisibility(View.GONE);
                    brightGestureLayout.setVisibility(GONE);

                    gestureMode = GESTURE_PROGRESS;
                } else {
                    if (mOldX > (getScreenWidth() * 3.0) / 5.0) {// 音量
                        volumeGestureLayout.setVisibility(VISIBLE);
                        brightGestureLayout.setVisibility(GONE);
                        gestureMode = GESTURE_VOLUME;
                        progressGestureLayout.setVisibility(View.GONE);
                    } else if (mOldX < (getScreenWidth() * 2.0) / 5.0) {// 亮度
                        brightGestureLayout.setVisibility(VISIBLE);
                        volumeGestureLayout.setVisibility(View.GONE);
                        progressGestureLayout.setVisibility(GONE);
                        gestureMode = GESTURE_BRIGHTNESS;
                    }
                }
            }

            if (gestureMode == GESTURE_PROGRESS) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {// 避免同时误触
                    long duration = videoView.getDuration();
                    // Each qualifying scroll event moves 3 s. Rewind stops at 0. Forward moves to
                    // duration - 10000 once within 16 s of the end, e.g. at 586000 ms of a 600000
                    // ms video it jumps to 590000.
                    if (distanceX >= ViewUtil.dp2px(getContext(), SEEK_THRESHOLD_DP)) {// 快退
                        progressIcon.setImageResource(R.drawable.action_btn_rewind);
                        if (draggedPosition > 3000) {
                            draggedPosition -= 3000;
                        } else {
                            draggedPosition = 0;
                        }
                    } else if (distanceX <= -ViewUtil.dp2px(getContext(), SEEK_THRESHOLD_DP)) {// 快进
                        progressIcon.setImageResource(R.drawable.action_btn_forward);
                        if (draggedPosition < duration - 16000) {
                            draggedPosition += 3000;
                        } else {
                            draggedPosition = duration - 10000;
                        }
                    }
                    // Catches short videos, where duration - 10000 is negative, e.g. an 8000 ms
                    // clip gives -2000, clamped to 0.
                    if (draggedPosition < 0) {
                        draggedPosition = 0;
                    }
                    String text = StringUtils.generateTime(draggedPosition) + "/"
                            + StringUtils.generateTime(duration);

                    progressTimeView.setText(text);
                    // The seek itself is deferred to ACTION_UP in onTouch; until then only the
                    // preview text changes.
                    seekPending = true;
                }
            } else if (gestureMode == GESTURE_VOLUME) {// 控制音量
                // Moves one volume step per qualifying event, within 0..maxVolume, and writes it
                // straight to the stream. The percentage uses integer division, e.g. step 7 of 15
                // shows 46%.
                currentVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (distanceY >= ViewUtil.dp2px(getContext(), SEEK_THRESHOLD_DP)) {// 往上滑动
                        if (currentVolume < maxVolume) {
                            currentVolume++;
                        }
                        volumeIcon.setImageResource(R.drawable.action_btn_volumdown);
                    } else if (distanceY <= -ViewUtil.dp2px(getContext(), SEEK_THRESHOLD_DP)) {// 下滑
                        if (currentVolume > 0) {
                            currentVolume--;
                            if (currentVolume == 0) {
                                volumeIcon.setImageResource(R.drawable.action_btn_volummute);
                            }
                        }
                    }
                    int percentage = (currentVolume * 100) / maxVolume;
                    volumePercentView.setText(percentage + "%");
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            currentVolume, 0);
                }
            } else if (gestureMode == GESTURE_BRIGHTNESS) {// 控制屏幕亮度
                brightIcon.setImageResource(R.drawable.action_btn_brightness);
                // The starting brightness is read once per gesture (onDown resets it). A window
                // value <= 0 (the default) is treated as 50%.
                if (startBrightness < 0) {
                    // Read once per gesture. A window value of 0 or below, such as the unset
                    // default, is treated as 50%, and values under 1% are raised to 1%.
                    startBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                    if (startBrightness <= 0.00f) {
                        startBrightness = 0.50f;
                    }
                    if (startBrightness < 0.01f) {
                        startBrightness = 0.01f;
                    }
                }
                WindowManager.LayoutParams layoutParams = ((Activity) getContext()).getWindow().getAttributes();
                // Brightness follows the total drag from the touch-down y, not the last step: a
                // full screen height upward adds 1.0. For example, start 0.5 and 540 px up on a
                // 1080 px screen gives 1.0. The result is kept within 0.01..1.0.
                layoutParams.screenBrightness = startBrightness
                        + (mOldY - y) / getScreenHeight();
                if (layoutParams.screenBrightness > 1.0f) {
                    layoutParams.screenBrightness = 1.0f;
                } else if (layoutParams.screenBrightness < 0.01f) {
                    layoutParams.screenBrightness = 0.01f;
                }
                ((Activity) getContext()).getWindow().setAttributes(layoutParams);
                int percentage = (int) (layoutParams.screenBrightness * 100);
                brightPercentView.setText(percentage + "%");
            }
            // After this, later scroll events keep the mode chosen on the first one.
            gestureDown = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Caches the player and its duration for the polling loops and the seek bar math.
        mediaPlayer = mp;
        duration = mediaPlayer.getDuration();
        switch (what) {
            // When buffering interrupts playback, the button is disabled and shows play, and
            // bufferingPaused marks that buffering end should restart playback. The speed loop
            // replaces the info loop while the tip is up.
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    playPauseButton.setClickable(false);
                    playPauseButton.setImageResource(R.drawable.action_btn_play);
                    bufferingPaused = true;
                    showControls(true);
                }
                // Only one of the two polling loops runs at a time: speed while buffering, info
                // otherwise.
                uiHandler.removeMessages(MSG_UPDATE_INFO);
                uiHandler.sendEmptyMessage(MSG_UPDATE_NETSPEED);
                tipLayout.setVisibility(VISIBLE);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:

                // Playback is not restarted after buffering if the activity is in the background.
                // bufferingPaused is reset here, so only the buffering that interrupted playback
                // restarts it.
                if (bufferingPaused && !pausedByLifecycle) {
                    startPlayback();
                }
                bufferingPaused = false;
                tipLayout.setVisibility(GONE);
                playPauseButton.setClickable(true);
                playPauseButton.setImageResource(R.drawable.action_btn_pause);
                // Buffering end hides the controls; the info loop takes over from the speed loop.
                showControls(false);
                uiHandler.removeMessages(MSG_UPDATE_NETSPEED);
                uiHandler.sendEmptyMessage(MSG_UPDATE_INFO);
                break;
        }
        return true;
    }

    private static final int MSG_UPDATE_NETSPEED = 555;
    private static final int MSG_UPDATE_INFO = 666;
    /**
     * Set when the user accepts the mobile-data tip; cleared by the network receiver on any Wi-Fi
     * or mobile switch it acts on.
     */
    private boolean tipDismissed = false;

    /**
     * Called every 1.5 s by the info loop; forwards to the subclass only once a player has been
     * cached.
     */
    private void onPlayerUpdate(IMediaPlayer mp) {
        if (mp == null) {
            return;
        }
        onPlayerAttached(mp);
    }

    /**
     * Subclasses return true to make the network receiver ignore connectivity changes.
     */
    protected boolean shouldIgnoreNetworkChange() {
        return false;
    }

    public abstract void onPlayerAttached(IMediaPlayer mp);

    /**
     * Marks playback ready before trying to start; does nothing while the activity is backgrounded
     * or the player is already playing.
     */
    private void autoStartIfAllowed() {
        playbackReady = true;
        if (!videoView.isPlaying() && !pausedByLifecycle) {
            startPlayback();
        }
    }

    /**
     * Returns milliseconds; 0 or less means start from the beginning.
     */
    private long getStartPosition() {
        // A position from returning from casting takes priority over the saved history position.
        // onPrepared clears seekPosition once used, so later prepares use the history again.
        if (seekPosition > 0) {
            return seekPosition;
        }
        return getHistoryPosition();
    }

    /**
     * Runs when a source is ready. It starts casting discovery, swaps the buffering tip for the
     * progress loop, applies the start position, then either holds for mobile data or starts
     * playback. Last, it rebuilds the audio track list.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        if (isDlnaSupported()) {
            startDlnaSearch();
        }

        tipLayout.setVisibility(View.GONE);
        uiHandler.removeMessages(MSG_UPDATE_NETSPEED);
        progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        playPauseButton.setImageResource(R.drawable.action_btn_pause);
        playPauseButton.setClickable(true);
        subtitleView.setVisibility(GONE);
        subtitles = null;

        // seekPosition is cleared after the seek, so the next prepare falls back to the history
        // position.
        if (getStartPosition() > 0) {
            seekTo(getStartPosition());
        }
        seekPosition = 0;

        // On mobile data, a remote source waits behind the tip until the user taps it or Wi-Fi
        // returns; local files and an accepted tip skip this.
        if (NetUtils.isMobile(getContext()) && !localFile && !tipDismissed) {
            // 移动网络，且不是本地文件
            topTipLayout.setVisibility(View.VISIBLE);
            pauseOnMobile();
        } else {
            topTipLayout.setVisibility(View.GONE);
            if (!pausedByLifecycle) {
                startPlayback();
            }
        }
        uiHandler.sendEmptyMessage(MSG_UPDATE_INFO);
        movieSpeedView.setVisibility(VISIBLE);

        // A clip under ten minutes (600000 ms) is started here regardless of the branch above,
        // unless the activity is backgrounded.
        if (mp.getDuration() < 1000 * 60 * 10) {
            autoStartIfAllowed();
        }
        // Tracks are only collected when the player reports more than one track of any kind; the
        // switch button appears only with two or more audio tracks.
        trackInfos.clear();
        try {
            ITrackInfo[] trackInfo = mp.getTrackInfo();
            if (trackInfo != null && trackInfo.length > 1) {
                for (ITrackInfo iTrackInfo : trackInfo) {
                    if (iTrackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        trackInfos.add(iTrackInfo);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (trackInfos.size() > 1) {
            voiceChangeView.setVisibility(VISIBLE);
        } else {
            voiceChangeView.setVisibility(GONE);
        }
    }

    /**
     * Gates startPlayback and resumePlayback; play() clears it while the new URI is being set.
     */
    private boolean playbackReady = false;

    /**
     * Does nothing before the first play() or while play() is setting a URI.
     */
    private void startPlayback() {
        if (playbackReady) {
            videoView.start();
        }
    }

    private void pausePlayback() {
        videoView.pause();
    }

    private void resumePlayback() {
        if (playbackReady) {
            videoView.d();
        }
    }

    /**
     * The player takes int milliseconds, so the long is narrowed here.
     */
    private void seekTo(long ms) {
        videoView.seekTo((int) ms);
    }

    /**
     * Called at the start of play(), before handing off to a cast device, and when holding for
     * mobile data.
     */
    public void stopPlayback() {
        videoView.a();
    }

    /**
     * Reset to 0 in play(); counts errors for the current source.
     */
    int errorRetryCount = 0;

    /**
     * The first two errors reload the same URI quietly. From the third on, a toast and a failure
     * message are shown, the subclass is told, and a start is attempted. Returning true marks the
     * error as handled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {

        Log.e(TAG, "onError");
        errorRetryCount++;
        if (errorRetryCount > 2) {
            Toast.makeText(getContext(), "播放失败...", Toast.LENGTH_SHORT).show();
            TextView tv = (TextView) tipLayout.findViewById(R.id.tvInfoTip);
            tv.setText("糟糕,资源加载失败了,请给我们反馈吧");
            tv.setVisibility(View.VISIBLE);
            infoProgressBar.setVisibility(View.GONE);
            onPlaybackFailed();
            autoStartIfAllowed();
        } else {
            setVideoURI(playPath);
            Log.d(TAG, "播放失败. 尝试重试:" + errorRetryCount);
        }

        return true;
    }

    /**
     * Runs on the main looper with two self-rescheduling loops: network speed every 500 ms and
     * player info every 1500 ms. Each stops only when its messages are removed, which onInfo,
     * onPrepared and onDetachedFromWindow do.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_NETSPEED) {
                onBufferingUpdate(mediaPlayer, videoView.getBufferPercentage());
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_NETSPEED, 500);
            } else if (msg.what == MSG_UPDATE_INFO) {
                onPlayerUpdate(mediaPlayer);
                uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_INFO, 1500);
            }
        }
    };

    /**
     * mediaPlayer setOnBufferingUpdateListener
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // The percent is ignored; the tip always shows the current TCP speed instead.
        showBufferingSpeed();
    }

    private void showBufferingSpeed() {
        // Shows the buffering label followed by the formatted download speed in the tip.
        String speed = "<font color=#cc0029>缓冲中....</font>" + "<font color=#ffcc00> " + StringUtils.convertSpeed(videoView.getTcpSpeed()) + "</font>";
        TextView tvSpeed = (TextView) tipLayout.findViewById(R.id.tvInfoTip);
        tvSpeed.setText(Html.fromHtml(speed));
        tvSpeed.setVisibility(View.VISIBLE);
    }


    /**
     * 更新进度
     *
     * @return 当前播放位置
     */
    private long updateProgress() {
        // Returns the position in ms, or 0 while the user is seeking. The seek bar gets
        // thousandths and the bottom bar hundredths, e.g. 90000 of 600000 ms gives 150 and 15; a
        // zero duration leaves both bars unchanged. The subtitle for the position is looked up on
        // each tick.
        if (videoView == null || userSeeking) {
            return 0;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        this.duration = duration;
        if (seekBar != null && duration > 0) {
            // use long to avoid overflow
            long pos = 1000L * position / duration;
            seekBar.setProgress((int) pos);
        }
        if (bottomProgressBar != null && duration > 0) {
            long pos = 100 * position / duration;
            bottomProgressBar.setProgress((int) pos);
        }
        if (durationView != null) {
            durationView.setText(StringUtils.generateTime(this.duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(StringUtils.generateTime(position));
        }

        // The subtitle view is shown only while a cue exists at the current position; gaps between
        // cues hide it.
        if (subtitles != null) {
            subtitleView.setVisibility(View.VISIBLE);
            com.zlm.subtitlelibrary.a.b subtitle = subtitles.a((int) position);
            if (subtitle != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    subtitleView.setText(Html.fromHtml(subtitle.c(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    subtitleView.setText(Html.fromHtml(subtitle.c()));
                }
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        return position;
    }


    public IjkVideoView getVideoView() {
        return videoView;
    }


    /**
     * onTouch
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // ACTION_UP ends any gesture and applies a pending seek, and ACTION_DOWN toggles the
        // controls; both run even when locked. After that, a locked player consumes the event
        // without gesture handling.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            gestureMode = 0;
            volumeGestureLayout.setVisibility(View.GONE);
            brightGestureLayout.setVisibility(GONE);
            progressGestureLayout.setVisibility(GONE);
            if (seekPending) {
                seekTo((int) draggedPosition);
                seekPending = false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            showControls(!controlsVisible);
        }
        if (locked) {
            return true;
        }
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Pending hides are cancelled first, and a new 3 s hide is scheduled only while playing. When
     * locked, showing brings back only the lock button in full screen. Hiding swaps the bars for
     * the thin bottom progress bar unless the preference hides it.
     */
    protected void showControls(boolean visible) {
        hideControlsHandler.removeMessages(0);
        if (visible && videoView.isPlaying()) {
            hideControlsHandler.sendEmptyMessageDelayed(0, 3000);
        }
        if (visible) {
            if (fullScreen) {
                lockButton.setVisibility(VISIBLE);
            }
            if (!locked) {
                if (fullScreen) {
                    setSystemUiVisible(true);
                } else {
                    setSystemUiVisible(false);
                }
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                titleBarLayout.setVisibility(VISIBLE);
                controllerLayout.setVisibility(VISIBLE);
                bottomProgressBar.setVisibility(GONE);
            }
            controlsVisible = true;
        } else {
            if (fullScreen) {
                setSystemUiVisible(true);
            } else {
                setSystemUiVisible(false);
            }
            lockButton.setVisibility(GONE);
            controlsVisible = false;
            titleBarLayout.setVisibility(GONE);
            controllerLayout.setVisibility(GONE);
            if (!PreferenceManager.getInstance().getBooleanValue("switchHidePrograssBar", false)) {
                bottomProgressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * true adds the fullscreen and no-limits window flags; false clears both. It requires the
     * context to be an Activity.
     */
    public void setWindowFlags(boolean state) {
        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams params;
        if (state) {
            params = activity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params = activity.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(params);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Both branches take effect only on API 19 and above; on older versions the decor view is left
     * as it is.
     */
    public void setSystemUiVisible(boolean visible) {
        if (visible) {
            if (Build.VERSION.SDK_INT >= 14) {

                if (Build.VERSION.SDK_INT >= 16) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(0x00000802 | 0x00000002);
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(0x00000800);
            }
        }
    }

    public interface FullScreenListener {

        /**
         * 全屏或退出全屏时触发
         *
         * @param fullScreen true全屏 false小窗
         */
        void onFullScreenChanged(boolean fullScreen);
    }


    public interface CompletionListener {
        void onCompleted();
    }

    protected CompletionListener completionListener;

    /**
     * Dragging only previews the time; the seek happens on release. Both use duration * progress /
     * 1000 in long math, e.g. progress 250 of a 600000 ms video gives 150000 ms.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            String time = StringUtils.generateTime(duration * progress / 1000);
            if (currentTimeView != null) {
                currentTimeView.setText(time);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The progress loop restarts one second after the seek instead of at once, and only
            // after userSeeking is cleared.
            seekTo((int) (duration * bar.getProgress() / 1000));
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            userSeeking = false;
            progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        }
    };

    public void setOnCompletionListener(
            CompletionListener completionListener) {

        this.completionListener = completionListener;
    }

    /**
     * Does nothing before the first play(), when playPath is still null or empty.
     */
    private void retryPlay() {
        if (!TextUtils.isEmpty(playPath)) {
            play(playPath, playExtra);
        }
    }

    /**
     * Stops the current source rather than pausing it; replaying goes through retryPlay.
     */
    private void pauseOnMobile() {
        if (videoView != null) {
            stopPlayback();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(networkReceiver);

        sensorManager.unregisterListener(orientationListener);
        uiHandler.removeMessages(MSG_UPDATE_NETSPEED);
        uiHandler.removeMessages(MSG_UPDATE_INFO);
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        closeFloatWindow();
        screenMonitor.stop();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    ScreenMonitor screenMonitor;
    /**
     * Ignored for local files or when the subclass opts out. Switching to Wi-Fi while stopped
     * reloads the source; switching to mobile while playing stops it and shows the tip. Both reset
     * tipDismissed, so the mobile prompt appears again.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (localFile || shouldIgnoreNetworkChange()) {
                    return;
                }

                boolean isWifi = NetUtils.isWifi(getContext());
                boolean isMobile = NetUtils.isMobile(getContext());
                if (isWifi && !videoView.isPlaying()) {
                    topTipLayout.setVisibility(View.GONE);
                    tipDismissed = false;
                    retryPlay();
                } else if (isMobile && videoView.isPlaying()) {
                    topTipLayout.setVisibility(View.VISIBLE);
                    pauseOnMobile();
                    tipDismissed = false;
                }
            }
        }
    };

    /**
     * pausedByLifecycle is set while the activity is paused and blocks auto-starts;
     * bufferingPaused marks a pause caused by buffering; screenOffPaused blocks the floating
     * window until the user unlocks the device.
     */
    private boolean pausedByLifecycle;
    private boolean bufferingPaused;
    private boolean screenOffPaused = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, filter);
        sensorManager.registerListener(orientationListener, rotationSensor,
                SensorManager.SENSOR_DELAY_UI);

        screenMonitor = new ScreenMonitor(getContext());
        screenMonitor.start(new ScreenMonitor.ScreenListener() {
            @Override
            public void onScreenOn() {

            }

            @Override
            public void onScreenOff() {
                // Turning the screen off pauses playback, including in the floating window.
                screenOffPaused = true;
                pausePlayback();
            }

            @Override
            public void onUserPresent() {
                // After unlock, playback resumes automatically only if the floating window is
                // open; the inline player stays paused.
                if (floatWindowOpen) {
                    resumePlayback();
                }
                screenOffPaused = false;
            }
        });
    }

    public void setFullScreenListerner(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    public interface LockListener {
        void onLockChanged(boolean locked);
    }

    private LockListener lockListener;


    public void setLockListener(LockListener listener) {
        lockListener = listener;
    }

    /**
     * Kept for callers; has no effect. Use onActivityResume and onActivityPause instead.
     */
    @Deprecated
    public void setActivityState(ActivityState state) {

    }

    /**
     * Resumes unless a cast session is showing or the user paused manually; pausedByLifecycle is
     * cleared either way.
     */
    public void onActivityResume() {
        pausedByLifecycle = false;
        if (videoView != null && dlnaControlView.getVisibility() == GONE && !pausedByUser) {
            resumePlayback();
        }
    }

    /**
     * While the floating window is open, playback continues and pausedByLifecycle stays unset.
     */
    public void onActivityPause() {
        if (floatWindowOpen) {
            return;
        }
        if (videoView != null && dlnaControlView.getVisibility() == GONE) {
            pausePlayback();
        }
        pausedByLifecycle = true;
    }

    private boolean pausedByUser;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getPlayPath() {
        return playPath;
    }

    public enum ActivityState {
        CREATE,
        START,
        RESTART,
        PAUSE,
        RESUME,
        STOP,
        DESTROY,
    }

    /**
     * Opens the floating window only if the screen was not turned off, the preference is on, the
     * player has a positive duration, the user did not pause, and no window is open yet.
     */
    public void startLittleWindow() {
        if (screenOffPaused) {
            return;
        }
        boolean isOpenFloat = PreferenceManager.getInstance().getBooleanValue("switchLittleWindow", false);
        if (!isOpenFloat) {
            return;
        }
        if (videoView == null || videoView.getMediaPlayer() == null || videoView.getMediaPlayer().getDuration() <= 0) {
            return;
        }
        if (pausedByUser || floatWindowOpen) {
            return;
        }

        openFloatWindow();
    }


    private boolean floatWindowOpen = false;

    /**
     * On connect, it registers the window callbacks and moves the current player into a
     * LittleVideoView inside the service. If there is no player, the window stays empty.
     */
    ServiceConnection floatServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatVideoWindowService.LocalBinder binder = (FloatVideoWindowService.LocalBinder) service;
            FloatVideoWindowService floatVideoWindowService = binder.getService();
            floatVideoWindowService.setCallback(new FloatVideoWindowService.FloatWindowCallback() {
                @Override
                public void onClick() {
                    // Tapping the floating window relaunches the hosting activity's class as a new
                    // task; failures are printed.
                    Intent intent = new Intent();
                    try {
                        intent.setClass(getContext(), getContext().getClass());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDragStart() {
                    togglePlayPause();
                }

                @Override
                public void onClose() {
                    closeFloatWindow();
                }
            });
            LittleVideoView littleVideoView = new LittleVideoView(getContext().getApplicationContext());
            IMediaPlayer player = videoView.getMediaPlayer();
            if (player != null) {
                littleVideoView.play(player);
                floatVideoWindowService.addView(littleVideoView);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Unbinds the service and gives the main view a new SurfaceRenderView so video draws inline
     * again; it does nothing if no window is open.
     */
    public void stopLittleWindow() {
        if (videoView == null) {
            return;
        }
        if (!floatWindowOpen) {
            return;
        }
        floatWindowOpen = false;
        try {
            getContext().unbindService(floatServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.setRenderView(new SurfaceRenderView(getContext()));
    }

    /**
     * Pauses first, then unbinds. The unbind error is caught because this also runs on detach when
     * no window was bound.
     */
    private void closeFloatWindow() {
        pausePlayback();
        try {
            getContext().unbindService(floatServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        floatWindowOpen = false;
    }

    /**
     * The flag is set before binding so startLittleWindow returns early on repeated calls while
     * the service connects.
     */
    private void openFloatWindow() {
        floatWindowOpen = true;
        Intent intent = new Intent(getContext(), FloatVideoWindowService.class);
        getContext().bindService(intent, floatServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setVideoPreOrNextListener(VideoPreOrNextListener listener) {
        preOrNextListener = listener;
    }

    public interface VideoPreOrNextListener {
        void onPrevious();

        void onNext();
    }

    private void onPreviousVideo() {
        if (preOrNextListener != null) {
            preOrNextListener.onPrevious();
        }
    }

    protected void onNextVideo() {
        if (preOrNextListener != null) {
            preOrNextListener.onNext();
        }
    }

    /**
     * Subclass hooks: extra work when leaving full screen, final failure after retries, the saved
     * start position in ms, and completion, which the player reports through this object.
     */
    abstract public void onExitFullScreen();

    abstract public void onPlaybackFailed();

    abstract public long getHistoryPosition();

    @Override
    abstract public void onCompletion(IMediaPlayer mp);

    /**
     * The constructor's context; getRealScreentData casts it to Activity.
     */
    private Context appContext;
    private long createTime;
    /**
     * In ms; set by onInfo and updateProgress. Until then it is 0, so seek bar previews and seeks
     * resolve to 0.
     */
    private long duration;
    /**
     * Preview target of the progress gesture in ms, applied on ACTION_UP when seekPending is set.
     */
    long draggedPosition;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private OrientationSensorListener orientationListener;
    private Handler orientationHandler;
    private com.zlm.subtitlelibrary.a.a_2 subtitles;
    private TextView subtitleView;

    private TextView voiceChangeView;
    private TextView subtitlesButton;
    /**
     * Subclasses return false to hide casting entirely; checked in initViews and on each
     * onPrepared.
     */
    protected boolean isDlnaSupported() {
        return true;
    }

    /**
     * 屏幕方向变化的消息
     */
    private static final int MSG_ROTATION_CHANGED = 888;

    /**
     * Acts only when unlocked and in full screen. 45-135 degrees requests reverse landscape and
     * 225-315 requests landscape; near-portrait angles call canAutoRotate, whose result is not
     * used. The exact boundary angles, 0 and the unknown angle -1, change nothing.
     */
    public class OrientationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ROTATION_CHANGED) {
                if (!locked) {
                    if (isFullScreen()) {
                        int orientation = msg.arg1;

                        if (orientation > 45 && orientation < 135) {
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        } else if (orientation > 135 && orientation < 225) {
                            canAutoRotate();
                        } else if (orientation > 225 && orientation < 315) {
                            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                            canAutoRotate();
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Hook that OrientationHandler calls for near-portrait angles.
     */
    protected boolean canAutoRotate() {
        return true;
    }

    /**
     * Converts accelerometer readings to a screen angle in degrees and posts it to the handler on
     * every sensor event.
     */
    private class OrientationSensorListener implements SensorEventListener {
        /**
         * 手机朝向角度。未知角度
         */
        public static final int UNKNOWN_ANGLE = -1;
        private static final int ANGLE_0 = 0;
        private static final int ANGLE_90 = 1;
        private static final int ANGLE_180 = 2;
        private Handler mHandler;

        public OrientationSensorListener(Handler handler) {// 构造函数
            mHandler = handler;

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        /**
         * The angle is computed only when the horizontal part of gravity is at least half of Z
         * (4(X²+Y²) ≥ Z²); a phone lying nearly flat reports -1. 57.2957... is 180/π. Upright
         * portrait, about (0, 9.8, 0), gives atan2(9.8, 0) = 90 and orientation 0; rotated left,
         * about (9.8, 0, 0), gives 180 and orientation -90, normalized to 270, which requests
         * landscape.
         */
        public void onSensorChanged(SensorEvent event) {

            int orientation = UNKNOWN_ANGLE;
            float X = -event.values[0];
            float Y = -event.values[1];
            float Z = -event.values[2];
            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {
                // 屏幕旋转时
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (mHandler != null) {
                android.os.Message message = mHandler.obtainMessage(
                        MSG_ROTATION_CHANGED, orientation, 0);
                message.sendToTarget();
            }

        }

    }
}
