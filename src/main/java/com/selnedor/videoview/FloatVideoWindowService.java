/*
 * Puts a small floating window over other apps and fills it with a view supplied by the caller,
 * with a close button in its top-right corner. Clients bind to get this instance, call
 * setCallback, then call addView. addView checks overlay permission, inflates the window layout,
 * adds it through the WindowManager, and attaches a touch listener to the preview frame. Touch
 * events change the shared layoutParams so the window follows the finger, and a touch that barely
 * moves is reported as a click. onDestroy removes the window.
 */
package com.selnedor.videoview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dianping.movieheaven.overlay.OverlayPermissionHelper;
import com.dalvolor.utils.ViewUtil;

public class FloatVideoWindowService extends Service {
    private FrameLayout smallPreview;
    private View rootView;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private LayoutInflater inflater;
    /**
     * Latest screen coordinates of the finger, set on touch-down and on every move; on touch-up
     * they are compared with the down position.
     */
    private float lastRawX, lastRawY;
    /**
     * Screen coordinates where the current touch began, used only for the tap check on touch-up.
     */
    private float downRawX, downRawY;
    /**
     * Position of the finger inside the preview at touch-down. It is subtracted from the screen
     * position so the point that was grabbed stays under the finger.
     */
    private float touchOffsetX, touchOffsetY;
    /**
     * May be null; every place that fires it checks first.
     */
    private FloatWindowCallback callback;

    /**
     * Events sent to the host. The code here fires onClick on a tap and onClose from the close
     * button.
     */
    public interface FloatWindowCallback {
        void onClick();

        void onDragStart();

        void onClose();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder, but every binder hands back this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootView stays null until initWindow inflates it, so if no window was created there is
        // nothing to remove.
        if(rootView != null){
            windowManager.removeView(rootView);
        }
    }
    private void initWindow(){
        // Uses the application context's window manager, so the window does not belong to any one
        // activity.
        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
        // x is the screen width minus the same dp2px(this, 250) value used as the window width, so
        // the window's right edge sits at the screen width. For example, a width of 1080 and a
        // value of 750 give x = 330, and 330 + 750 = 1080.
        layoutParams.x = ViewUtil.getScreenWidthPixels(this) - ViewUtil.dp2px(this, 250);
        layoutParams.y = ViewUtil.dp2px(this, 40);
        // LEFT|TOP gravity measures x and y from the top-left corner, which is the frame the drag
        // code uses when it assigns screen coordinates.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent because the window manager becomes its host.
        rootView = inflater.inflate(R.layout.alert_float_video_layout, null);
        windowManager.addView(rootView, layoutParams);
    }

    private LayoutParams createLayoutParams() {
        // Also assigns the field, and initWindow then stores the same object again.
        layoutParams = new LayoutParams();
        // From API 26 on, overlay windows must use TYPE_APPLICATION_OVERLAY. Older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = LayoutParams.TYPE_PHONE;
        }
        //设置不能获取焦点，窗口可以被触摸
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // RGBA_8888 gives the window a pixel format with an alpha channel.
        layoutParams.format = PixelFormat.RGBA_8888;
        // 250 x 148 dp, the same size LittleVideoView passes to its render view.
        layoutParams.width = ViewUtil.dp2px(this, 250);
        layoutParams.height = ViewUtil.dp2px(this, 148);
        return layoutParams;
    }

    public void addView(View view){
        // The permission is checked before any window is created. If it is missing, the user gets
        // the same "overlay permission not enabled" toast as in the failure branch.
        if(OverlayPermissionHelper.getInstance().hasOverlayPermission(getApplicationContext())) {
            try {
                // Each call creates and adds a new window, then looks up the preview frame inside
                // it before filling it.
                initWindow();
                bindPreview();
                // Clears the frame first so it holds only the new view and the close button.
                smallPreview.removeAllViews();
                smallPreview.addView(view);

                // The button is added after the content view, so the FrameLayout draws it on top,
                // pinned to the top-right corner.
                final ImageView imageView = new ImageView(getApplicationContext());
                imageView.setImageResource(R.drawable.action_btn_close);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback != null) callback.onClose();
                    }
                });
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                p.gravity = Gravity.TOP | Gravity.RIGHT;
                smallPreview.addView(imageView, p);
            }catch(Exception e){
                // Any failure while building or adding the window ends here. The stack trace is
                // printed and the user sees the permission toast.
                e.printStackTrace();
                Toast.makeText(this, "您未开启悬浮窗权限.", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "您未开启悬浮窗权限.", Toast.LENGTH_SHORT).show();
        }
    }

    private void bindPreview() {
        smallPreview = (FrameLayout) rootView.findViewById(R.id.small_size_preview);

        smallPreview.setOnTouchListener(new FloatTouchListener());
        // The listener returns true for every event, so it consumes the whole gesture. These flags
        // only make the frame accept touches.
        smallPreview.setLongClickable(true);
        smallPreview.setClickable(true);
        smallPreview.setFocusable(true);
    }

    private class FloatTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The action is not masked, so extra-pointer events fall through to default and are
            // ignored.
            switch (event.getAction()) {
                // The last position is reset as well as the down position, so values left over
                // from an earlier gesture cannot affect the tap check.
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    updatePosition();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is a touch that moved less than 3 px on both axes. Down at (100, 200)
                    // and up at (102, 201) fires onClick. Up at (104, 201) counts as a drag and
                    // fires nothing.
                    if(Math.abs(downRawX - lastRawX) < 3 &&
                            Math.abs(downRawY - lastRawY) < 3){
                        if(callback != null) callback.onClick();
                    }
                    break;
                default:
                    break;
            }
            // Returning true keeps the rest of the gesture (MOVE and UP) coming to this listener.
            return true;
        }
    }

    private void updatePosition() {
        // Example: with the finger at (500, 300) and grabbed at (40, 20) inside the view, the new
        // position is (460, 280).
        layoutParams.x = (int) (lastRawX - touchOffsetX);
        layoutParams.y = (int) (lastRawY - touchOffsetY);
        // Turns off window animations so each position update is applied without an animation.
        layoutParams.windowAnimations = 0;
        windowManager.updateViewLayout(smallPreview, layoutParams);
    }

    /**
     * Can be replaced at any time. Null silences all events.
     */
    public void setCallback(FloatWindowCallback callback) {
        this.callback = callback;
    }
}
