/*
 * Callbacks notified when the app moves between foreground and background.
 */
package com.selnedor.download;

public interface ApplicationSwitchMonitor {

    void applicationEnterBackground();
    void applicationEnterForeground();

}
