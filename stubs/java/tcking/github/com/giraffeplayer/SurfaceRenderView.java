/* Stand-in for GiraffePlayer's SurfaceRenderView: a SurfaceView sized by the aspect ratio (fit,
 * fill, match parent, 16:9, 4:3) that tells its callbacks the surface exists while it is attached
 * to a window. It is its own surface holder. */
package tcking.github.com.giraffeplayer;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SurfaceRenderView extends SurfaceView implements IRenderView, IRenderView.ISurfaceHolder {
    private final List<IRenderCallback> callbacks = new ArrayList<>();
    private int videoWidth, videoHeight, aspectRatio;

    public SurfaceRenderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        // A callback added while the view is already attached hears nothing until the next attach,
        // whereas the library's SurfaceRenderView calls onSurfaceCreated at once when a surface
        // already exists.
        callbacks.add(callback);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        float r = aspectRatio == AR_16_9_FIT_PARENT ? 16f / 9 : aspectRatio == AR_4_3_FIT_PARENT ? 4f / 3
                : aspectRatio != AR_MATCH_PARENT && videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        if (r > 0 && h > 0) {
            // fit: the side that overflows shrinks; fill: the short side grows
            if ((w > h * r) != (aspectRatio == AR_ASPECT_FILL_PARENT)) w = (int) (h * r);
            else h = (int) (w / r);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The library reports these from its SurfaceHolder callbacks. Here they come on attach
        // instead, with format 0 and the current size, which can still be 0 before the first
        // layout.
        for (IRenderCallback c : callbacks) {
            c.onSurfaceCreated(this, getWidth(), getHeight());
            c.onSurfaceChanged(this, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (IRenderCallback c : callbacks) c.onSurfaceDestroyed(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void bindToMediaPlayer(IMediaPlayer mp) {
        mp.setSurface(openSurface());
    }

    @Override
    public IRenderView getRenderView() {
        return this;
    }

    @Override
    public Surface openSurface() {
        return getHolder().getSurface();
    }
}
