/*
 * Adapts the shared Audioplayer screen. It supplies named download and track-info classes, its
 * playlist service class and string prefixes, and wrappers that let package helpers reach static
 * routines with this screen.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590745851_97a9a29f22 extends Audioplayer {

    String errorMessage;
    String infoComment;
    String infoPath;
    boolean showingInfo;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        // These wrappers only pass this screen, plus any arguments, to static helpers in the same
        // package; La_Info_Visualizza is the one that fills the info dialog.
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void cancelTrackInfoRequest() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void La_Info_Visualizza() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        // A new listener or callback is made for each item, so state held by one does not carry
        // over to the next track.
        return new TrackDownloadListener(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadCallback(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new ShowTrackInfoRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // The item argument is ignored; the runnable needs only the screen to remove the dialog
        // and show the toast.
        return new Audioplayer_1590745851_97a9a29f22$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590745851_97a9a29f22_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590745851_97a9a29f22.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum and infoYear are inherited from Audioplayer. Each call
        // returns a new array.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath};
    }
}
