/*
 * Player variant wired to the shown $16 and $19 classes. $16 writes lastLoadError and returns each
 * loaded track through handleTrackResult, and $19 reports info failures. The four package-private
 * methods each forward this player to an access$ method, giving callbacks in the same package a
 * way in. Info callbacks and fallbacks come from TrackInfoResultCallback and
 * TrackInfoFallbackRunnable instead of numbered classes.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590750147_f1c4102e12 extends Audioplayer {

    String lastLoadError;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoComment;
    String trackInfoPath;
    boolean trackInfoShowing;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        // $16.onResult calls this with the item that listener was created for.
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void finishTrackInfoRequest() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void updateTrackInfo() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void prepareTrackInfoDialog() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590750147_f1c4102e12$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new TrackInfoResultCallback(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new TrackInfoFallbackRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590750147_f1c4102e12$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590750147_f1c4102e12_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590750147_f1c4102e12.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The sixth slot holds trackInfoPath here, where the other variants put a description or
        // extra value.
        return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath};
    }
}
