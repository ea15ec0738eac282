/*
 * Shows a media player inside an inflated layout that has a video container and a bottom progress
 * bar. play stores the player, sizes a surface render view, registers the render callbacks and
 * puts the render view into the container. When the surface is created, the callbacks attach the
 * player to it. When the surface changes, they record its size and start playback. play must run
 * before the surface appears, because the callbacks use mediaPlayer.
 */
package com.selnedor.videoview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalvolor.utils.ViewUtil;

import tcking.github.com.giraffeplayer.IRenderView;
import tcking.github.com.giraffeplayer.SurfaceRenderView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LittleVideoView extends FrameLayout {
    private final static String TAG = "LittleVideoView";

    IMediaPlayer mediaPlayer;
    FrameLayout videoContainer;
    IRenderView renderView;
    ProgressBar progressBar;
    IRenderView.ISurfaceHolder surface;

    int videoWidth;
    int videoHeight;


    public LittleVideoView(@NonNull Context context) {
        this(context, null);
    }

    public LittleVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // One render view per instance, reused by every play call. The callbacks compare against
        // it to ignore surfaces from other views.
        renderView = new SurfaceRenderView(context);
        LayoutInflater.from(context).inflate(R.layout.little_video_view, this);
        progressBar = (ProgressBar) findViewById(R.id.little_video_view_bottom_progress_bar);
        videoContainer = (FrameLayout) findViewById(R.id.little_video_view);
    }

    public void play(IMediaPlayer mediaPlayer){
        this.mediaPlayer = mediaPlayer;
        renderView.setAspectRatio(0);
        // Sets the video size to 250 x 148 dp, the same size as the floating window.
        renderView.setVideoSize(ViewUtil.dp2px(getContext(), 250), ViewUtil.dp2px(getContext(), 148));

        renderView.addRenderCallback(renderCallback);

        // Clears the container so it holds only the render view.
        videoContainer.removeAllViews();
        videoContainer.addView(renderView.getView());
    }

    IRenderView.IRenderCallback renderCallback = new IRenderView.IRenderCallback() {
        @Override
        public void onSurfaceChanged(@NonNull IRenderView.ISurfaceHolder renderTarget, int format, int w, int h) {
            // Callbacks from any other render view are logged and ignored.
            if (renderTarget.getRenderView() != renderView) {
                Log.e(TAG, "onSurfaceChanged: unmatched render callback\n");
                return;
            }

            videoWidth = w;
            videoHeight = h;
            // Playback starts here, after onSurfaceCreated has already attached the player to the
            // surface.
            mediaPlayer.start();
        }

        @Override
        public void onSurfaceCreated(@NonNull IRenderView.ISurfaceHolder renderTarget, int width, int height) {
            if (renderTarget.getRenderView() != renderView) {
                Log.e(TAG, "onSurfaceCreated: unmatched render callback\n");
                return;
            }

            surface = renderTarget;

            // An IjkMediaPlayer is bound through the holder itself. Any other player is given the
            // Surface that the holder opens.
            if (mediaPlayer instanceof IjkMediaPlayer) {
                renderTarget.bindToMediaPlayer(mediaPlayer);
            } else {
                mediaPlayer.setSurface(renderTarget.openSurface());
            }
        }

        @Override
        public void onSurfaceDestroyed(@NonNull IRenderView.ISurfaceHolder renderTarget) {
            if (renderTarget.getRenderView() != renderView) {
                Log.e(TAG, "onSurfaceDestroyed: unmatched render callback\n");
                return;
            }

            // Drops the holder so a dead surface is not kept.
            surface = null;
        }
    };
}
