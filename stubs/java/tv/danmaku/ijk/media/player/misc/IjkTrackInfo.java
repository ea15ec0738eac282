/* Stand-in for ijkplayer's IjkTrackInfo: a track type and its stream (mStreamMeta is read by reflection). */
package tv.danmaku.ijk.media.player.misc;

import tv.danmaku.ijk.media.player.IjkMediaMeta;

public class IjkTrackInfo implements ITrackInfo {
    private final int mTrackType;
    private final IjkMediaMeta.IjkStreamMeta mStreamMeta;

    public IjkTrackInfo(int trackType, IjkMediaMeta.IjkStreamMeta streamMeta) {
        mTrackType = trackType;
        mStreamMeta = streamMeta;
    }

    @Override
    public int getTrackType() {
        return mTrackType;
    }

    @Override
    public String getInfoInline() {
        // Gives "AUDIO #" plus the stream index, unlike ijkplayer, which lists codec details.
        return (mTrackType == MEDIA_TRACK_TYPE_AUDIO ? "AUDIO #" : "TRACK #") + mStreamMeta.mIndex;
    }
}
