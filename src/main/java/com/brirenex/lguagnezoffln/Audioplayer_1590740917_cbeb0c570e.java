/*
 * A player screen built on Audioplayer that gives the base class new callback objects for each
 * item, the service class that manages playlists, the action and extra prefixes that service uses,
 * and a snapshot of the current track info. The four package-level methods each hand this instance
 * to a static helper.
 */
package com.brirenex.lguagnezoffln;

/**
 * A player screen on the base screen's flow, with its own callbacks ($16-$19), playlist manager
 * and info fields.
 */
public class Audioplayer_1590740917_cbeb0c570e extends Audioplayer {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoShown;

    /** Plays the track that item resolved to. */
    void onTrackResult(AudioItem item, TrackResult trackResult) {
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void cancelTrackInfoRequest() {
        access$5300(this);
    }

    /** Fills the info dialog's fields. */
    void updateTrackInfo() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        // Each call creates a new listener bound to this screen and the given item, so no state is
        // shared between items.
        return new Audioplayer_1590740917_cbeb0c570e$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590740917_cbeb0c570e$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590740917_cbeb0c570e$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590740917_cbeb0c570e$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590740917_cbeb0c570e_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Must match PREFIX in the playlist manager so that action strings built from it reach
        // that service's branches.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590740917_cbeb0c570e.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // The manager builds extra keys as its EXTRA_PREFIX plus "extra.X", which gives this
        // prefix followed by X.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Read when called, so the values are whatever the fields hold at that moment, in the
        // order title, artist, album, genre, comment, path; unset fields come back as null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }
}
