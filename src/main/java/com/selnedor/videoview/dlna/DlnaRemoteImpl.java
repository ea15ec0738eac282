package com.selnedor.videoview.dlna;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;

/**
 * Sends UPnP AVTransport (and RenderingControl) actions to a renderer, instance 0. Each call
 * blocks until the renderer answers.
 */
public class DlnaRemoteImpl implements DlnaRemote {

    /**
     * Posts an action with name/value argument pairs. Returns the output argument {@code out}
     * ("" when out is null), or null when there is no device or the renderer refuses.
     */
    private String call(Device device, String name, String out, String... args) {
        Action action = device == null ? null : device.getAction(name);
        if (action == null) return null;
        // Set on every action, since renderers expose their single transport as instance 0.
        action.setArgumentValue("InstanceID", "0");
        // args holds name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < args.length; i += 2) action.setArgumentValue(args[i], args[i + 1]);
        if (!action.postControlAction()) return null;
        // "" lets actions with no output tell success apart from refusal (null).
        return out == null ? "" : action.getArgumentValue(out);
    }

    /** Resumes at the renderer's own position; the caller's second argument is not needed. */
    @Override
    public boolean play(Device device, String url) {
        return call(device, "Play", null, "Speed", "1") != null;
    }

    @Override
    public boolean pause(Device device) {
        return call(device, "Pause", null) != null;
    }

    @Override
    public boolean stop(Device device) {
        return call(device, "Stop", null) != null;
    }

    @Override
    public int getTrackCount(Device device) {
        String count = call(device, "GetMediaInfo", "NrTracks");
        // 0 when there is no device or no answer. A non-numeric reply throws
        // NumberFormatException.
        return count == null ? 0 : Integer.parseInt(count);
    }

    @Override
    public boolean setNextMediaUri(Device device, String url) {
        // Empty metadata means no item description is sent with the URI.
        return call(device, "SetNextAVTransportURI", null, "NextURI", url, "NextURIMetaData", "") != null;
    }

    @Override
    public boolean seek(Device device, String time) {
        // The time is passed through unchanged as the REL_TIME target.
        return call(device, "Seek", null, "Unit", "REL_TIME", "Target", time) != null;
    }

    /** Loads the URL and starts it: the caller treats success as playing. */
    @Override
    public boolean setMediaUri(Device device, String url) {
        // && means Play is sent only after SetAVTransportURI succeeded. Either failing gives
        // false.
        return call(device, "SetAVTransportURI", null, "CurrentURI", url, "CurrentURIMetaData", "") != null
                && play(device, url);
    }

    @Override
    public String getMediaDuration(Device device) {
        // Duration and position both come from GetPositionInfo, as strings in the renderer's own
        // format.
        return call(device, "GetPositionInfo", "TrackDuration");
    }

    /** UPnP has no action for it; 100 is RenderingControl's usual Volume maximum. */
    @Override
    public int getMaxVolume(Device device) {
        return 100;
    }

    @Override
    public String getMediaInfo(Device device) {
        return call(device, "GetMediaInfo", "CurrentURI");
    }

    @Override
    public String getPositionInfo(Device device) {
        return call(device, "GetPositionInfo", "RelTime");
    }

    @Override
    public String getTransportState(Device device) {
        return call(device, "GetTransportInfo", "CurrentTransportState");
    }

    @Override
    public boolean setVolume(Device device, int volume) {
        return call(device, "SetVolume", null, "Channel", "Master", "DesiredVolume", String.valueOf(volume)) != null;
    }

    @Override
    public int getVolume(Device device) {
        // InstanceID is added by call. Channel Master is also required for GetVolume.
        String volume = call(device, "GetVolume", "CurrentVolume", "Channel", "Master");
        // 0 on no answer. A non-numeric reply throws NumberFormatException.
        return volume == null ? 0 : Integer.parseInt(volume);
    }
}
