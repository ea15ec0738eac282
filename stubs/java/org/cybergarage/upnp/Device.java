/* Stand-in for CyberLink for Java's UPnP Device. The device here is the TV: an in-process
 * AVTransport renderer that keeps the URI, transport state and position it is sent (it fetches and
 * shows nothing, so its track duration is a nominal hour; the position advances with
 * SystemClock.uptimeMillis() while PLAYING). start()/stop() announce it to this process's control
 * points. Actions: SetAVTransportURI, Play, Pause, Stop, Seek (REL_TIME), GetPositionInfo,
 * GetTransportInfo; any other is refused. */
package org.cybergarage.upnp;

import android.os.SystemClock;

import java.util.Locale;
import java.util.Map;

public class Device {
    private static final long DURATION_MS = 3600_000;
    private final String friendlyName;
    private String uri, state = "NO_MEDIA_PRESENT";
    private long positionMs, playingSince;

    /**
     * Here the string is the friendly name; CyberLink's Device(String) reads a description file.
     */
    public Device(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void start() {
        ControlPoint.announce(this, true);
    }

    public void stop() {
        ControlPoint.announce(this, false);
    }

    /**
     * Never null here; CyberLink returns null for an action no service offers.
     */
    public Action getAction(String name) {
        return new Action(this, name);
    }

    /** Carries out one action; its outputs go back into args. */
    synchronized boolean control(String action, Map<String, String> args) {
        long now = SystemClock.uptimeMillis();
        if ("PLAYING".equals(state)) {
            positionMs = Math.min(DURATION_MS, positionMs + now - playingSince);
            if (positionMs == DURATION_MS) state = "STOPPED";
        }
        playingSince = now;
        boolean hasMedia = uri != null;
        switch (action) {
            case "SetAVTransportURI":
                uri = args.get("CurrentURI");
                state = "STOPPED";
                positionMs = 0;
                return uri != null;
            case "Play":
                if (hasMedia) state = "PLAYING";
                return hasMedia;
            case "Pause":
                if (!"PLAYING".equals(state)) return false;
                state = "PAUSED_PLAYBACK";
                return true;
            case "Stop":
                if (hasMedia) state = "STOPPED";
                positionMs = 0;
                return hasMedia;
            case "Seek":
                if (!hasMedia) return false;
                String[] t = args.get("Target").split(":");
                positionMs = Math.min(DURATION_MS, (Long.parseLong(t[0]) * 3600 + Long.parseLong(t[1]) * 60) * 1000
                        + Math.round(Double.parseDouble(t[2]) * 1000));
                return true;
            case "GetPositionInfo":
                args.put("TrackURI", uri);
                args.put("TrackDuration", time(DURATION_MS));
                args.put("RelTime", time(positionMs));
                return true;
            case "GetTransportInfo":
                args.put("CurrentTransportState", state);
                return true;
            default:
                return false;
        }
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
