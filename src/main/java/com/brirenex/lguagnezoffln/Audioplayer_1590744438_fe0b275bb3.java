/*
 * Adapts the shared Audioplayer screen by supplying per-item download and track-info objects, the
 * playlist service class, the prefixes for that service's actions and extras, and six track
 * values.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590744438_fe0b275bb3 extends Audioplayer {

    String lastLoadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean trackPropertiesShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590744438_fe0b275bb3$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590744438_fe0b275bb3$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590744438_fe0b275bb3$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // The error runnable gets only this screen; item is not passed on.
        return new Audioplayer_1590744438_fe0b275bb3$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590744438_fe0b275bb3_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590744438_fe0b275bb3.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    /**
     * Order is title, artist, album, genre, comment, URL. Each call builds a new array from the
     * fields' current values.
     */
    @Override
    protected String[] infoFields() {
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl};
    }
}
