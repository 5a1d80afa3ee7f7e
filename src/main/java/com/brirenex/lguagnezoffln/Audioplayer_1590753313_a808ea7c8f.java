/*
 * Player screen that supplies named listener and callback objects, plus a numbered fallback, a
 * playlist service class and name prefixes, to Audioplayer through protected overrides. The
 * fallback fills the fields declared here and uses the wrappers below in the order cancel, pause,
 * update, then show. The wrappers are package-private so the separate callback classes in this
 * package can call them on the screen.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753313_a808ea7c8f extends Audioplayer {

    /**
     * These fields start as null or false until a callback assigns them.
     */
    String lastLoadError;
    String infoName;
    String infoComment;
    String infoLocation;
    /**
     * The fallback sets this to true just before showing dialog 2; nothing in this class clears
     * it.
     */
    boolean infoReady;

    /** Plays the track that item resolved to. */
    void handleTrackLoaded(AudioItem item, TrackResult result) {
        // Takes the item together with its result, so the track handled is the one the result
        // belongs to.
        access$3300(this, item, result);
    }

    /** Cancels the pending track info request. */
    void cancelInfoRequest() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void updateInfoFields() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        // Each call builds a new listener bound to this screen and the given item.
        return new AudioItemLoadListener(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new DialogInfoListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753313_a808ea7c8f$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new UnableToLoadTrackRunnable(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753313_a808ea7c8f_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753313_a808ea7c8f.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoName, not the inherited infoTitle, fills the first slot, while infoArtist, infoAlbum
        // and infoGenre are inherited and are set to "" by the fallback.
        return new String[] {infoName, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
    }
}
