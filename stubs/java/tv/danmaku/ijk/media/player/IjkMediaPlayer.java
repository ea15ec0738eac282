/* Stand-in for ijkplayer's IjkMediaPlayer (native ffmpeg engine, not rebuilt): nothing is fetched
 * or decoded. It keeps the data source, state, speed and one audio track; the position advances
 * with SystemClock.uptimeMillis() x speed while playing, capped at the duration. Listeners run on
 * the main looper: prepared after prepareAsync (error for a missing local file), info on the first
 * start, completion when the position reaches the duration. Duration: a local MP4's mvhd box, other
 * local files their length at a nominal 1 Mbit/s, anything else a nominal hour. */
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5;
    private static final long NOMINAL_MS = 3600_000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private int state = IDLE, selectedTrack;
    private long duration, pos, since;
    private float speed = 1;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private final Runnable end = () -> {
        pos = duration;
        state = COMPLETED;
        if (onCompletion != null) onCompletion.onCompletion(this);
    };

    /** The engine here is plain Java: there is no native library to load. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public void setDataSource(String path) {
        this.path = path;
    }

    public void prepareAsync() {
        state = PREPARING;
        Uri uri = Uri.parse(path);
        final File file = uri.getScheme() == null || "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        handler.post(() -> {
            if (file != null && !file.isFile()) {
                state = IDLE;
                if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            duration = file == null ? NOMINAL_MS : durationOf(file);
            state = PREPARED;
            if (onPrepared != null) onPrepared.onPrepared(this);
            // Buffering jumps straight to 100, whereas ijkplayer reports the percentage as data
            // arrives.
            if (onBuffering != null) onBuffering.onBufferingUpdate(this, 100);
        });
    }

    /** Walks the MP4 boxes down moov to mvhd (timescale, duration); falls back to the file length. */
    private static long durationOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long at = 0, end = in.length();
            while (at + 8 <= end) {
                in.seek(at);
                long size = in.readInt() & 0xffffffffL, header = 8;
                int type = in.readInt();
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - at;
                }
                if (type == 0x6d766864) { // mvhd
                    int version = in.read();
                    in.skipBytes(version == 1 ? 19 : 11);
                    long scale = in.readInt() & 0xffffffffL;
                    long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return units * 1000 / scale;
                }
                if (size < header) break;
                if (type == 0x6d6f6f76) { // moov: look inside
                    end = at + size;
                    at += header;
                } else {
                    at += size;
                }
            }
        } catch (IOException | ArithmeticException e) {
            // not an MP4 with a readable mvhd
        }
        return file.length() / 125;
    }

    @Override
    public void start() {
        if (state < PREPARED || state == PLAYING) return;
        if (state == COMPLETED) pos = 0;
        if (state == PREPARED && onInfo != null) {
            // Sent on the first start even when there is no video; ijkplayer sends it when a video
            // frame is first rendered.
            handler.post(() -> onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
        state = PLAYING;
        since = SystemClock.uptimeMillis();
        scheduleEnd();
    }

    public void pause() {
        if (state != PLAYING) return;
        pos = getCurrentPosition();
        state = PAUSED;
        handler.removeCallbacks(end);
    }

    public void seekTo(long ms) {
        if (state < PREPARED) return;
        pos = Math.max(0, Math.min(ms, duration));
        since = SystemClock.uptimeMillis();
        if (state == COMPLETED) state = PAUSED;
        scheduleEnd();
    }

    public void setSpeed(float speed) {
        pos = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (state == PLAYING) handler.postDelayed(end, (long) ((duration - pos) / speed));
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    @Override
    public long getCurrentPosition() {
        if (state != PLAYING) return pos;
        return Math.min(duration, pos + (long) ((SystemClock.uptimeMillis() - since) * speed));
    }

    @Override
    public long getDuration() {
        return state >= PREPARED ? duration : 0;
    }

    /** Always 0: the stand-in reads nothing from the network. */
    public long getTcpSpeed() {
        return 0;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = IDLE;
    }

    @Override
    public void setSurface(Surface surface) {
        // nothing is decoded, so nothing is drawn
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        // Always one audio track with stream index 0, whatever the source; ijkplayer lists the
        // streams it actually found.
        return new ITrackInfo[]{new IjkTrackInfo(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO, new IjkMediaMeta.IjkStreamMeta(0))};
    }

    public void selectTrack(int track) {
        selectedTrack = track;
    }

    public void deselectTrack(int track) {
        if (selectedTrack == track) selectedTrack = -1;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }
}
