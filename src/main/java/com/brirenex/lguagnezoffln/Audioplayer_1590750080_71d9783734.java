/*
 * Player variant that plugs its own download listener, track info callback, fallback and error
 * runnable into Audioplayer, one new object per AudioItem. It names its own playlist service and
 * action prefix. Unlike the bdeca0534c variant, it declares all six info values itself instead of
 * reading inherited ones.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590750080_71d9783734 extends Audioplayer {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackDescription;
    boolean showTrackInfo;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590750080_71d9783734$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590750080_71d9783734$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590750080_71d9783734$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590750080_71d9783734$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590750080_71d9783734_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590750080_71d9783734.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // This prefix is the same in every player variant shown, while the action prefix names
        // this player.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Reads the six fields declared in this class at call time. Unassigned ones come back as
        // null entries.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription};
    }
}
