/*
 * Overrides the base Audioplayer hooks for one player screen. Four factories each build a new
 * helper object for an AudioItem. The screen also names the playlist service class, the prefixes
 * for that service's intent actions and extras, and the six strings offered as track info. Every
 * factory call returns a fresh instance that holds this screen, so two tracks never share a
 * helper.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753530_d1bb23d494 extends Audioplayer {

    String lastLoadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackDescription;
    boolean trackInfoShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753530_d1bb23d494$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753530_d1bb23d494$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753530_d1bb23d494$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Unlike the other three factories, this one hands its runnable only the screen, not the
        // item.
        return new Audioplayer_1590753530_d1bb23d494$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753530_d1bb23d494_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.example.lguagnezoffln.Audioplayer_1590753530_d1bb23d494.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.example.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // A new array is built on each call from the current field values, always in this order,
        // and a field never assigned gives null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription};
    }
}
