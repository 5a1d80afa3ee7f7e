/*
 * Adapts the shared Audioplayer screen. It provides per-item download and track-info objects, its
 * playlist service class and string prefixes, and wrappers for static helpers, one of which also
 * clears the info values.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590749786_03ebb28b43 extends Audioplayer {

    String errorStatus;
    String infoLyrics;
    String infoDescription;
    boolean trackInfoPresent;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        // Passes this screen and both arguments to a static package helper; nothing else happens
        // here.
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request and clears the info fields. */
    void clearTrackInfo() {
        access$5300(this);
        // The chained assignment sets all six info values to the empty string after the request is
        // cancelled, so infoFields then returns six empty strings.
        infoTitle = infoArtist = infoAlbum = infoYear = infoLyrics = infoDescription = "";
    }

    /** Fills the info dialog's fields from the info values. */
    void showTrackInfo() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590749786_03ebb28b43$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590749786_03ebb28b43$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590749786_03ebb28b43$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Only the screen is given to the error runnable; item is not used.
        return new Audioplayer_1590749786_03ebb28b43$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590749786_03ebb28b43_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum and infoYear are inherited; infoLyrics and
        // infoDescription are this class's own, in the same order clearTrackInfo blanks them.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoLyrics, infoDescription};
    }
}
