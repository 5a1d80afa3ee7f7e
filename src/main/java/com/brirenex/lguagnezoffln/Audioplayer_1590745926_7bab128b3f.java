/*
 * Adapts the shared Audioplayer screen. It supplies the TrackLoadListener and TrackInfoReceiver
 * classes and two runnables per item, names its playlist service, and exposes four wrappers that
 * the runnables call.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590745926_7bab128b3f extends Audioplayer {

    String statusMessage;
    String infoComment;
    boolean trackInfoVisible;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        // Each wrapper passes this screen to a static package helper and adds nothing itself; the
        // fallback runnable calls three of them in order.
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void cancelTrackInfoTask() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void updateTrackInfoDialog() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new TrackLoadListener(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new TrackInfoReceiver(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590745926_7bab128b3f$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // item is not passed on; the runnable needs only the screen.
        return new Audioplayer_1590745926_7bab128b3f$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590745926_7bab128b3f_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590745926_7bab128b3f.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum, infoGenre and infoFileName are inherited from
        // Audioplayer; only infoComment is declared here. Each call returns a new array.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoFileName};
    }
}
