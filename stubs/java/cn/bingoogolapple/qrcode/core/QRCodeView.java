/* Stand-in for BGAQRCode's QRCodeView: the camera and its flashlight are a device, so starting, spotting and the light only
   show or hide the scan box; results go to the delegate (a_2). Method names are the ones the callers use. */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    protected a_2 delegate;
    private final ScanBoxView scanBoxView;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanBoxView = new ScanBoxView(context);
        scanBoxView.setVisibility(GONE);
        addView(scanBoxView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The delegate that gets scan results. */
    public interface a_2 {
        /** A code was read (null or empty when none was found). */
        void a(String result);

        /** The camera's surroundings turned dark (true) or light. */
        void a(boolean isDark);

        /** The camera could not be opened. */
        void a();
    }

    public void setDelegate(a_2 delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    /** Starts the camera. */
    public void d() {
    }

    /** Stops the camera and hides the scan box. */
    public void e() {
        scanBoxView.setVisibility(GONE);
    }

    /** Starts spotting codes. */
    public void f() {
    }

    /** Starts spotting and shows the scan box. */
    public void i() {
        f();
        scanBoxView.setVisibility(VISIBLE);
    }

    /** Opens the flashlight. */
    public void j() {
    }

    /** Closes the flashlight. */
    public void k() {
    }

    /** Releases the view: stops the camera and drops the delegate. */
    public void l() {
        e();
        delegate = null;
    }
}
