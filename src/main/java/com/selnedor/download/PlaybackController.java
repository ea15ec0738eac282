/*
 * Declares static play, pause and stop controls synchronized on the class, next to a shared
 * MediaPlayer field and playing flag.
 */
package com.selnedor.download;

import android.media.MediaPlayer;

public class PlaybackController {
    private static MediaPlayer mediaPlayer;
    private static boolean playing=false;

    public synchronized static void play() {

    }

    public synchronized static void pause() {

    }

    public synchronized static void stop() {

    }
}
