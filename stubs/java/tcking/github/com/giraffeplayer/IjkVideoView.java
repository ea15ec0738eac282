/* Stand-in for GiraffePlayer's IjkVideoView: a FrameLayout holding a render view and driving the
 * IjkMediaPlayer stand-in (URI, state, position, speed, aspect ratio, listeners). a() stops
 * playback and d() resumes it, as the callers name them. */
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer player;
    private IRenderView renderView;
    private int aspectRatio;
    private float speed = 1;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnBufferingUpdateListener onBuffering;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderView(new SurfaceRenderView(context));
    }

    public void setRenderView(IRenderView view) {
        if (renderView != null) removeView(renderView.getView());
        renderView = view;
        view.setAspectRatio(aspectRatio);
        addView(view.getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        renderView.setAspectRatio(aspectRatio);
    }

    public void setVideoURI(Uri uri) {
        a();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(onPrepared);
        player.setOnCompletionListener(onCompletion);
        player.setOnBufferingUpdateListener(onBuffering);
        player.setOnErrorListener(onError);
        player.setOnInfoListener(onInfo);
        player.setSpeed(speed);
        // The surface is never bound to the player here, unlike ijkplayer's IjkVideoView, which
        // waits for it.
        player.setDataSource(uri.toString());
        player.prepareAsync();
    }

    /** No decoder here, so hardware decoding has nothing to switch. */
    public void setUsingMediaCodec(boolean usingMediaCodec) {
    }

    public void setPlaySpeed(float speed) {
        this.speed = speed;
        if (player != null) player.setSpeed(speed);
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    /** Resume. */
    public void d() {
        start();
    }

    /** Stop playback and release the player. */
    public void a() {
        if (player != null) player.release();
        player = null;
    }

    public void seekTo(int ms) {
        if (player != null) player.seekTo(ms);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? -1 : (int) player.getDuration();
    }

    /** Everything counts as buffered once prepared: the stand-in fetches nothing. */
    public int getBufferPercentage() {
        return player != null && player.getDuration() > 0 ? 100 : 0;
    }

    public long getTcpSpeed() {
        return player == null ? 0 : player.getTcpSpeed();
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    /**
     * Only players made by a later setVideoURI get this; ijkplayer's view forwards to the current
     * listener.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }
}
