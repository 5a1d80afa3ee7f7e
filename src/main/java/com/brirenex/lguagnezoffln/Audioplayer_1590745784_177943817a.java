/*
 * Adapts the shared Audioplayer screen. It provides per-item download and track-info objects, the
 * playlist service class and its string prefixes, and four thin wrappers that other classes in the
 * package can call to reach static helpers with this screen.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590745784_177943817a extends Audioplayer {

    String trackErrorMessage;
    String infoComment;
    String infoDescription;
    boolean trackInfoShowing;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        // Each of these four wrappers passes this screen, plus any arguments, to a static helper
        // in the same package and adds nothing of its own, so their behaviour lives in those
        // helpers.
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void onTrackInfoLoadingFinished() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void applyTrackInfo() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void prepareTrackInfoDialog() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590745784_177943817a$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590745784_177943817a$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590745784_177943817a$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // The error runnable gets only this screen; item is not used.
        return new Audioplayer_1590745784_177943817a$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590745784_177943817a_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590745784_177943817a.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum and infoGenre are not declared here, so they are
        // inherited from Audioplayer; infoComment and infoDescription belong to this class.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
    }
}
