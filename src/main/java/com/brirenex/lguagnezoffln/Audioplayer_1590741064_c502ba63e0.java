/*
 * Plugs one player screen into the Audioplayer base by overriding its factory and configuration
 * hooks. Each factory returns a new callback object bound to this screen, and the other hooks
 * return the matching PlaylistManager class and its intent-name prefixes. The four package-private
 * methods pass this screen on to access$3300, access$5300, access$5100 and access$5500, so the
 * callback objects can reach that behaviour through them. The track fields are read only by
 * infoFields.
 */
package com.brirenex.lguagnezoffln;

/**
 * A player screen on the base screen's flow, with its own callbacks (AudioItemResultListener,
 * TrackInfoLoadListener, TrackInfoApplyTask, TrackInfoErrorTask), playlist manager and info fields.
 */
public class Audioplayer_1590741064_c502ba63e0 extends Audioplayer {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean hasTrackInfo;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void finishTrackInfoRequest() {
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
        return new AudioItemResultListener(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new TrackInfoLoadListener(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new TrackInfoApplyTask(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Unlike the other factories, this one is given only the screen; the item is not passed
        // on.
        return new TrackInfoErrorTask(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590741064_c502ba63e0_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Ends with a dot and equals the manager's getActionPrefix(), so appending "action.LOAD"
        // to it gives the manager's ACTION_LOAD.
        return "com.acmesoft.lguagnezoffln.Audioplayer_1590741064_c502ba63e0.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // Appending "FILENAME" to this gives the manager's EXTRA_FILENAME key.
        return "com.acmesoft.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Builds a new array on every call from the fields' current values, always in the order
        // title, artist, album, genre, comment, path; unset fields appear as null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }
}
