package com.selnedor.videoview.dlna;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnedor.videoview.LocalProxyServer;

import org.cybergarage.upnp.ControlPoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs UPnP discovery while started and hands the renderers it finds to DlnaManager, and starts the
 * local proxy. The control point works on one worker thread, off the main thread and in order
 * (start before stop).
 */
public class DLNAService extends Service {
    private final ControlPoint controlPoint = new ControlPoint();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound, so there is no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener is added before start, so devices found early still reach DlnaManager.
        controlPoint.addDeviceChangeListener(DlnaManager.getInstance());
        worker.execute(controlPoint::start);
        // A cast local file reaches the TV through the proxy, which then keeps running.
        if (!LocalProxyServer.getInstance().isAlive()) LocalProxyServer.getInstance().startServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued after start, so stop runs even if start is still working. shutdown lets the
        // queued tasks finish.
        worker.execute(controlPoint::stop);
        worker.shutdown();
    }
}
