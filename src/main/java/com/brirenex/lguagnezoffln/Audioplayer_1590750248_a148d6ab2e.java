/*
 * Player variant paired with Audioplayer_1590750248_a148d6ab2e_PlaylistManager: it returns that
 * class, and its prefixes rebuild that class's intent strings. The factories create one listener
 * or runnable per AudioItem from the numbered classes. Four package-private methods forward this
 * player to access$ methods. infoFields mixes the inherited infoTitle with five fields declared
 * here.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590750248_a148d6ab2e extends Audioplayer {

    String artist;
    String album;
    String year;
    String infoExtra;
    String infoPath;
    boolean infoReady;

    /** Plays the track that item resolved to. */
    void onTrackLoaded(AudioItem item, TrackResult trackResult) {
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void stopInfoProgress() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void updateInfoText() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590750248_a148d6ab2e$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590750248_a148d6ab2e$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590750248_a148d6ab2e$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590750248_a148d6ab2e$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590750248_a148d6ab2e_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Appending "action.LOAD" gives exactly the manager's ACTION_LOAD, and the same holds for
        // EXPAND, SAVE and CANCEL. The value also equals the manager's getPrefix().
        return "com.brirenex.lguagnezoffln.Audioplayer_1590750248_a148d6ab2e.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // Appending "FILENAME" gives the manager's EXTRA_FILENAME.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle is not declared here and is read from Audioplayer. The other five are this
        // class's fields.
        return new String[] {infoTitle, artist, album, year, infoExtra, infoPath};
    }
}
