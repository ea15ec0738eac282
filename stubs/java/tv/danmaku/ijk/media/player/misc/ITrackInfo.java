/* Stand-in for ijkplayer's ITrackInfo. */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_AUDIO = 2;

    int getTrackType();

    String getInfoInline();
}
