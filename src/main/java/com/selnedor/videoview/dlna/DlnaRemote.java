/*
 * Declares the renderer operations used for remote playback, each aimed at one UPnP Device.
 * Boolean results report success, and DLNAControlView parses the duration and position strings as
 * colon-separated times.
 */
package com.selnedor.videoview.dlna;

import org.cybergarage.upnp.Device;

public interface DlnaRemote {
    boolean play(Device device, String url);

    boolean pause(Device device);

    boolean stop(Device device);

    int getTrackCount(Device device);

    boolean setNextMediaUri(Device device, String url);

    /**
     * DLNAControlView passes time as 00:00:00 text built by formatSeconds.
     */
    boolean seek(Device device, String time);

    boolean setMediaUri(Device device, String url);

    String getMediaDuration(Device device);

    int getMaxVolume(Device device);

    String getMediaInfo(Device device);

    String getPositionInfo(Device device);

    String getTransportState(Device device);

    boolean setVolume(Device device, int volume);

    int getVolume(Device device);

}
