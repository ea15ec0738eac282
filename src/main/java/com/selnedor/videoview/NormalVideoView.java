/*
 * A video view that is always in full-screen mode and passes its player events to an optional
 * listener. The listener supplies the saved resume position and decides whether network changes
 * are ignored. Completion goes to completionListener if one is set; otherwise the hosting activity
 * is finished.
 */
package com.selnedor.videoview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NormalVideoView extends BaseVideoView {
    private NormalVideoViewListener listener;

    public NormalVideoView(Context context) {
        this(context, null);
    }

    public NormalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts in full-screen mode and hides the toggle button, because this view never leaves
        // full screen.
        setWindowFlags(true);
        fullScreen = true;
        fullScreenButton.setVisibility(GONE);
    }

    @Override
    public void onExitFullScreen() {
        if(listener != null){
            listener.onExit();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        if(completionListener != null){
            completionListener.onCompleted();
        }else{
            ((Activity)getContext()).finish();
        }
    }

    @Override
    public void onPlayerAttached(IMediaPlayer mediaPlayer) {
        if(listener != null){
            listener.savePosition(mediaPlayer);
        }
    }

    @Override
    public long getHistoryPosition() {
        if(listener != null){
            return listener.getPlayPosition();
        }else{
            // Without a listener, playback starts from position 0.
            return 0;
        }
    }

    @Override
    public void onPlaybackFailed() {
        if(listener != null) listener.onPlaybackStopped();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The base class handles preparation first; the listener is told afterwards.
        super.onPrepared(mp);
        if(listener != null) listener.onMediaPrepared();
    }

    @Override
    protected boolean shouldIgnoreNetworkChange() {
        // Network changes are ignored only when a listener reports that the media is a local file.
        return listener != null && listener.isLocalFile();
    }


    public void setListener(NormalVideoViewListener listener) {
        this.listener = listener;
    }

    public interface NormalVideoViewListener {
        void savePosition(IMediaPlayer mediaPlayer);
        long getPlayPosition();
        boolean isLocalFile();
        void onExit();
        void onMediaPrepared();
        void onPlaybackStopped();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
