/* Stand-in for ijkplayer's IjkMediaMeta: the stream index a track carries. */
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
    public static class IjkStreamMeta {
        public final int mIndex;

        public IjkStreamMeta(int index) {
            mIndex = index;
        }
    }
}
