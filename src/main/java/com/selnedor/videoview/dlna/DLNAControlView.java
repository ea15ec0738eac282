/*
 * Shows a remote-playback bar for the DLNA device selected in DlnaManager and drives that device
 * through a DlnaRemote. Each renderer call runs on a new background thread and posts its UI
 * updates back through the hosting Activity. play sets the media URI, then getMediaDuration
 * retries until a duration is known, seeks to the start position and sizes the seek bar in
 * seconds. While playing, progressHandler polls the position every second, moves the seek bar and
 * schedules an auto-next message near the end. The stopped flag, set by stop and cleared by play,
 * ends the polling and the duration retries.
 */
package com.selnedor.videoview.dlna;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnedor.utils.Log;
import com.selnedor.videoview.R;

import org.cybergarage.upnp.Device;

public class DLNAControlView extends RelativeLayout implements View.OnClickListener {

    private final static String TAG = "DLNAControlFragment";

    /**
     * Sentinel a remote query can return; position and duration replies treat it like an empty
     * reply.
     */
    private final static String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    private final static String ZERO_TIME = "00:00:00";

    /**
     * Message codes on progressHandler; stopProgressPolling and cancelAutoNext each remove pending
     * messages by code.
     */
    private static final int MSG_PROGRESS = 8001;
    private static final int MSG_AUTO_NEXT = 8002;
    private static final int MS_PER_SECOND = 1000;

    private SeekBar seekBar;
    private Device device;
    private DlnaRemote remote;
    private TextView titleView;
    private ImageView closeButton;
    private ImageButton playPauseButton;
    private ImageButton fullScreenButton;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekListener listener;
    private boolean isPlaying;
    private boolean isPaused;
    private String videoTitle;
    private String mediaUrl;
    /**
     * Start offset in seconds, applied once the duration is known, with a floor of 30 seconds.
     */
    long startPosition;
    /**
     * Set by stop and cleared by play; checked before each poll and before each duration retry.
     */
    private boolean stopped;
    /**
     * Guards the end-of-media check so that auto-next is scheduled at most once per play.
     */
    private boolean autoNextTriggered;
    /**
     * Duration in seconds from the renderer; it is 0 until parsed, and every position report is
     * ignored while it is 0.
     */
    private int mediaDurationSeconds;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing pending polls before re-queuing keeps at most one MSG_PROGRESS waiting, so
            // the device is queried about once a second.
            if (msg.what == MSG_PROGRESS && !stopped) {
                stopProgressPolling();
                getPositionInfo();
                startProgressPolling();
            }
        }
    };

    public DLNAControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout with this view as root, so initViews can find the children directly.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_dlna, this, true);
        initViews();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        titleView = findViewById(R.id.device_name);
        seekBar = findViewById(R.id.skBarTime);
        currentTimeView = findViewById(R.id.tvCurrentTimeMini);
        durationView = findViewById(R.id.tvDurationTime);
        fullScreenButton = findViewById(R.id.imgBtnFullScreen);
        playPauseButton = findViewById(R.id.imgBtnPlayOrPause);
        closeButton = findViewById(R.id.dlna_close);
        // Stays hidden for the life of the view; only play/pause and close get click handlers.
        fullScreenButton.setVisibility(GONE);
        setController(new DlnaRemoteImpl());
        // Seek bar progress is in seconds, because getMediaDuration sets its max to
        // mediaDurationSeconds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Polling resumes before the seek is sent; seek stops it again afterwards if
                // nothing is playing.
                startProgressPolling();
                int seekValue = seekBar.getProgress();
                // For example, progress 125 sends "00:02:05".
                seek(formatSeconds(seekValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops position polls so that device reports do not move the thumb during a drag.
                stopProgressPolling();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs for progress set by polling and by seeks, and this text is what resume
                // later sends to the renderer.
                currentTimeView.setText(formatSeconds(progress));
                // 确保seekBar滑动的时候停止更新progress
                if (fromUser) {
                    stopProgressPolling();
                }
            }
        });
        playPauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void setController(DlnaRemote controller) {
        this.remote = controller;
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    /**
     * dlna 播放视频
     */
    public synchronized void play(String name, final String url, long startPosition) {
        // Both flags are reset first, so a replay re-enables polling, duration retries and
        // auto-next.
        stopped = false;
        autoNextTriggered = false;
        device = DlnaManager.getInstance().getSelectedDevice();
        // A null remote or device stops the call here, before any renderer call is made.
        if (remote == null || device == null) {
            Toast.makeText(getContext(), "Invalidate operation", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "Controller or Device is null, finish this activity");
            return;
        }
        this.startPosition = startPosition;
        videoTitle = name;
        mediaUrl = url;
        isPaused = false;
        // true shows the play image until the renderer confirms that playback started.
        updatePlayButton(true);
        setCurrentTime(ZERO_TIME);
        setTotalTime(ZERO_TIME);
        setTitle(name);
        stopProgressPolling();
        cancelAutoNext();
        // setMediaUri is a network call to the renderer, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                final boolean success = remote.setMediaUri(device, url);
                if (success) {
                    Log.d(TAG, "play success");
                } else {
                    Log.d(TAG, "play failed..");
                }

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "play success and start to get media duration");
                        if (success) {
                            isPlaying = true;
                            startProgressPolling();
                        }
                        // A failed start leaves the play image showing, and the duration is
                        // fetched whether or not the start succeeded.
                        updatePlayButton(!success);
                        getMediaDuration();
                    }
                });
            }
        }.start();
    }

    /**
     * 暂停视频
     */
    private synchronized void pause() {
        // Polling and auto-next stop and the play image shows before the renderer answers; a
        // failure puts the pause image back and restarts polling.
        stopProgressPolling();
        cancelAutoNext();
        updatePlayButton(true);
        new Thread() {
            @Override
            public void run() {
                final boolean success = remote.pause(device);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayButton(success);
                        if (success) {
                            isPaused = true;
                            isPlaying = false;
                            progressHandler.removeMessages(MSG_AUTO_NEXT);
                        } else { // 失败再补一个 message
                            startProgressPolling();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * dlna 恢复播放视频
     */
    private synchronized void resume(final String currentTime) {
        new Thread() {
            @Override
            public void run() {
                // The current time text, not the media URL, goes to play's url argument.
                final boolean success = remote.play(device, currentTime);
                if (success) {
                    isPlaying = true;
                    Log.d(TAG, "Go on to play success");
                } else {
                    isPlaying = false;
                    Log.d(TAG, "Go on to play failed.");
                }

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Success shows the pause image; failure shows the play image.
                        updatePlayButton(!success);
                        if (success) {
                            startProgressPolling();
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * dlna 拖动到指定位置
     *
     * @param time target 格式 00:00:00
     */
    private synchronized void seek(final String time) {
        new Thread() {
            @Override
            public void run() {
                // On success the bar jumps to the target; for example, "00:00:30" sets progress
                // 30.
                if (remote.seek(device, time)) {
                    Log.d(TAG, "seek success");
                    seekBar.setProgress(parseTime(time));
                } else {
                    Log.d(TAG, "seek failed..");
                }

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Polling restarts only while playing, so a seek made while paused leaves
                        // the bar where the seek put it.
                        if (isPlaying) {
                            startProgressPolling();
                        } else {
                            stopProgressPolling();
                        }
                    }
                });
            }
        }.start();
    }

    private synchronized void getPositionInfo() {
        new Thread() {
            @Override
            public void run() {
                final String positionInfo = remote.getPositionInfo(device);
                Log.d(TAG, "Get position info and the value is " + positionInfo);
                if (TextUtils.isEmpty(positionInfo) || NOT_IMPLEMENTED.equals(positionInfo)) {
                    return;
                }

                final int seconds = parseTime(positionInfo);
                // Zero, negative or past-duration positions are dropped, which includes every
                // report received before the duration is known.
                if (seconds <= 0 || seconds > mediaDurationSeconds) return;
                seekBar.setProgress(parseTime(positionInfo));

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Triggers within 3 seconds of the end. For example, duration 3522 and
                        // position 3520 gives 3520 >= 3519, so auto-next is scheduled in 2 s, or
                        // 2000 ms.
                        if (seconds >= mediaDurationSeconds - 3 && mediaDurationSeconds > 0) {
                            // autoNextTriggered is reset by play, so this fires once per video.
                            if (autoNextTriggered) return; // 只允许触发一次
                            autoNextTriggered = true;
                            Log.d(TAG, "start auto play next video");
                            // Clears any earlier pending auto-next so that only one stays queued.
                            cancelAutoNext();
                            long delaySeconds = mediaDurationSeconds - seconds;
                            scheduleAutoNext(delaySeconds * MS_PER_SECOND);
                        }
                    }
                });
            }
        }.start();
    }

    private synchronized void getMediaDuration() {
        new Thread() {
            @Override
            public void run() {
                final String durationText = remote.getMediaDuration(device); //00:58:42 == 3522 seconds  20:00:00 == 72000 s
                // For example, "00:58:42" parses to 3522; empty or unparsable text gives 0, which
                // leads to a retry below.
                mediaDurationSeconds = parseTime(durationText);
                Log.d(TAG, "Get media duration and the value is " + mediaDurationSeconds);

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(durationText) || NOT_IMPLEMENTED.equals(durationText) || mediaDurationSeconds <= 0) {
                            // Retries every second until the renderer reports a usable duration,
                            // or until playback is stopped.
                            progressHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // removeMessages only removes by message code and cannot
                                    // cancel this Runnable, so the stopped flag is what ends the
                                    // retries.
                                    if (stopped) return;
                                    Log.e(TAG, "Get media duration failed, retry later." +
                                            "Duration:" + durationText + "intLength:" + mediaDurationSeconds);
                                    getMediaDuration();
                                }
                            }, MS_PER_SECOND);
                            return;
                        }
                        // The start position is raised to at least 30 seconds: 10 seeks to
                        // "00:00:30", while 125 seeks to "00:02:05".
                        long seekPosition = startPosition;
                        if (startPosition < 30) {
                            seekPosition = 30; // 强制
                        }
                        seek(formatSeconds(((int) (seekPosition))));
                        durationView.setText(durationText);
                        // From here on, bar progress units match seconds of media.
                        seekBar.setMax(mediaDurationSeconds);
                    }
                });

            }
        }.start();
    }

    private synchronized void stop() {
        // Setting stopped first makes any poll or duration retry that is already queued return
        // without calling the renderer.
        stopped = true;
        cancelAutoNext();
        stopProgressPolling();
        new Thread() {
            @Override
            public void run() {
                // Without a device, no stop request is sent and the button image stays as it is.
                if (device != null) {
                    final boolean stop = remote.stop(device);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayButton(stop);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here ends polling and duration retries once the view leaves its window.
        stop();
    }

    /**
     * The view's context must be an Activity, or this cast throws ClassCastException.
     */
    private void runOnUi(Runnable action) {
        ((Activity)getContext()).runOnUiThread(action);
    }

    /**
     * Queries the transport state on a background thread and only logs the result.
     */
    private synchronized void getTransportState() {
        new Thread() {
            @Override
            public void run() {
                final String state = remote.getTransportState(device);
                Log.d(TAG, "Get transportState :" + state);
            }
        }.start();
    }

    private void setCurrentTime(String time) {
        currentTimeView.setText(time);
    }

    private void setTotalTime(String time) {
        durationView.setText(time);
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Queues one poll a second from now; handleMessage re-queues it after each query.
     */
    private void startProgressPolling() {
        progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, MS_PER_SECOND);
    }

    private void stopProgressPolling() {
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    private void scheduleAutoNext(long delayMillis) {
        progressHandler.sendEmptyMessageDelayed(MSG_AUTO_NEXT, delayMillis);
    }

    private void cancelAutoNext() {
        progressHandler.removeMessages(MSG_AUTO_NEXT);
    }

    /**
     * true shows the play image and false the pause image; callers pass true when playback is not
     * running.
     */
    private void updatePlayButton(boolean isPlay) {
        if (isPlay) {
            playPauseButton.setImageResource(R.drawable.action_btn_play);
        } else {
            playPauseButton.setImageResource(R.drawable.action_btn_pause);
        }
    }

    /**
     * For example, 3522 gives "00:58:42", 72000 gives "20:00:00", and 360000 or more is capped at
     * "99:59:59"; zero or a negative value gives "00:00:00".
     */
    public static String formatSeconds(int seconds) {
        if (seconds <= 0) {
            return ZERO_TIME;
        }
        int minute = seconds / 60;
        String hmsTime;
        if (minute < 60) {
            int second = seconds % 60;
            hmsTime = "00:" + twoDigitString(minute) + ":" + twoDigitString(second);
        } else {
            int hour = minute / 60;
            if (hour > 99)
                return "99:59:59"; // 最大 99:59:59 即 359999 秒
            minute = minute % 60;
            int second = seconds - hour * 3600 - minute * 60;
            hmsTime = twoDigitString(hour) + ":" + twoDigitString(minute) + ":" + twoDigitString(second);
        }
        return hmsTime;
    }

    public static String twoDigitString(int number) {
        // Values above 99 or below 0 give "00".
        if (number >= 0 && number < 10) {
            // For example, 7 gives "07".
            return "0" + Integer.toString(number);
        }

        if (number >= 10 && number <= 99) {
            return number + "";
        } else {
            return "00";
        }
    }

    /**
     * For example, "00:58:42" gives 3522 and "02:05.9" gives 125, while "1:x:5" returns 3600
     * because the hour was already added before parsing failed.
     */
    private int parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] times = time.split(":");
        int seconds = 0;
        try {
            // Accepts H:M:S or M:S, the seconds with an optional fraction, which is dropped. Other
            // shapes give 0, and a bad number keeps the seconds summed before it.
            if (times.length == 3) {
                seconds += Integer.parseInt(times[0]) * 60 * 60;
                seconds += Integer.parseInt(times[1]) * 60;
                seconds += (int) Double.parseDouble(times[2]);
            } else if (times.length == 2) {
                seconds += Integer.parseInt(times[0]) * 60;
                seconds += (int) Double.parseDouble(times[1]);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    @Override
    public void onClick(View v) {
        // Play/pause button: if playing, it pauses; if paused, it resumes from the shown time;
        // otherwise a fresh play starts at the bar's current second.
        int id = v.getId();
        if (id == R.id.imgBtnPlayOrPause) {
            if (isPlaying) {
                pause();
            } else {
                if (isPaused) {
                    String currentTime = currentTimeView.getText().toString().trim();
                    resume(currentTime);
                } else {
                    play(videoTitle, mediaUrl, seekBar.getProgress());
                }
            }
        } else if (id == R.id.dlna_close) {
            // Close stops the renderer first, then reports the bar position in seconds to the
            // listener.
            this.stop();
            if (listener != null) {
                listener.onSeek(seekBar.getProgress());
            }
        }
    }

    /**
     * Receives the last bar position in seconds when the close button is tapped.
     */
    public interface SeekListener {
        void onSeek(int time);
    }
}
