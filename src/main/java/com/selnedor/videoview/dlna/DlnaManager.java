/*
 * One shared instance is the control point's listener. It keeps a list of devices with no
 * duplicates and passes each real add or remove on to one optional listener. The chosen device is
 * kept apart, in a volatile field that callers set and read.
 */
package com.selnedor.videoview.dlna;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the renderers DLNAService finds and the one chosen for casting. Discovery calls in from
 * worker threads; the list is safe to read on the main thread meanwhile.
 */
public class DlnaManager implements DeviceChangeListener {
    private static final DlnaManager instance = new DlnaManager();

    /**
     * Each add or remove copies the backing array, so readers go through a snapshot without
     * locking.
     */
    private final CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<>();
    private volatile DeviceListener deviceListener;
    private volatile Device selectedDevice;

    public static DlnaManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy. Iterating it is safe while discovery changes it, but
     * callers can also change it.
     */
    public List<Device> getDevices() {
        return devices;
    }

    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(Device device) {
        selectedDevice = device;
    }

    @Override
    public void deviceAdded(Device device) {
        // addIfAbsent compares with Device.equals, so a device reported twice fires the listener
        // once. deviceRemoved likewise fires only when something was actually removed.
        if (devices.addIfAbsent(device)) onChanged(device);
    }

    @Override
    public void deviceRemoved(Device device) {
        if (devices.remove(device)) onChanged(device);
    }

    private void onChanged(Device device) {
        // The volatile field is read once, so a listener cleared on another thread between the
        // check and the call cannot be called as null. The callback runs on the discovery thread,
        // not the main thread.
        DeviceListener listener = deviceListener;
        if (listener != null) listener.onDeviceChanged(device);
    }

    public interface DeviceListener {
        void onDeviceChanged(Device device);
    }
}
