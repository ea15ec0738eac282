/* Stand-in for CyberLink for Java's UPnP ControlPoint. Discovery does not go on the network: it
 * finds the devices started in this process (Device.start()), and hears them come and go while
 * running. One "Stand-in renderer" is started by default. */
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    private static final CopyOnWriteArrayList<Device> started = new CopyOnWriteArrayList<>();
    private static final List<ControlPoint> running = new CopyOnWriteArrayList<>();

    static {
        new Device("Stand-in renderer").start();
    }

    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    /** Starts listening and searches: every started device is reported as added. */
    public boolean start() {
        running.add(this);
        // Reported synchronously on the caller's thread; CyberLink reports devices later from its
        // listener threads.
        for (Device device : started) {
            for (DeviceChangeListener l : listeners) l.deviceAdded(device);
        }
        return true;
    }

    public boolean stop() {
        return running.remove(this);
    }

    static void announce(Device device, boolean alive) {
        if (alive ? started.addIfAbsent(device) : started.remove(device)) {
            for (ControlPoint cp : running) {
                for (DeviceChangeListener l : cp.listeners) {
                    if (alive) l.deviceAdded(device);
                    else l.deviceRemoved(device);
                }
            }
        }
    }
}
