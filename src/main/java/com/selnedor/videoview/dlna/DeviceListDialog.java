/*
 * Shows a centered, wrap-content dialog listing the devices DlnaManager holds, and hands the
 * tapped device to an OnDeviceSelectedListener. Each show starts DLNAService and each dismiss
 * stops it. A device listener set on the DlnaManager singleton refreshes the list on the main
 * thread. A tap dismisses the dialog, except when a listener is set and the row holds a null
 * device, which shows a toast and keeps the dialog open.
 */
package com.selnedor.videoview.dlna;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selnedor.videoview.R;

import java.util.List;

import org.cybergarage.upnp.Device;

public class DeviceListDialog extends Dialog {
    private DeviceListAdapter adapter;
    private List<Device> devices;
    private ListView deviceList;
    private OnDeviceSelectedListener listener;

    private Context context;
    /**
     * Used to post list refreshes that arrive off the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private void startDlnaService() {
        Intent intent = new Intent(getContext(), DLNAService.class);
        getContext().startService(intent);
    }

    private void stopDlnaService() {
        Intent intent = new Intent(getContext(), DLNAService.class);
        getContext().stopService(intent);
    }

    @Override
    public void show() {
        super.show();
        startDlnaService();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        stopDlnaService();
    }

    public DeviceListDialog(Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // The content view is set before findViewById so that the list view exists.
        setContentView(R.layout.dialog_devices_list);
        this.context = context;
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applying the edited attributes sizes the window to its content.
        onWindowAttributesChanged(lp);
        deviceList = findViewById(R.id.devices_list);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null-device check only runs when a listener is set; without a listener, any
                // tap simply dismisses the dialog.
                if (listener != null) {
                    Device device = (Device) parent.getItemAtPosition(position);
                    if (device == null) {
                        Toast.makeText(DeviceListDialog.this.context, "DLNA连接异常!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.onDeviceSelected(device);
                }
                dismiss();
            }
        });

        // The adapter keeps this list, so refreshes show only changes made to this same list
        // object.
        devices = DlnaManager.getInstance().getDevices();
        adapter = new DeviceListAdapter(this.context, devices);
        deviceList.setAdapter(adapter);

        DlnaManager.getInstance().setDeviceListener(new DlnaManager.DeviceListener() {
            @Override
            public void onDeviceChanged(Device device) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                };
                // Runs the refresh directly when already on the main thread; otherwise it posts
                // the refresh to mainHandler.
                if(Looper.myLooper() == Looper.getMainLooper()){
                    run.run();
                }else{
                    mainHandler.post(run);
                }

            }
        });

    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(Device device);
    }
}
