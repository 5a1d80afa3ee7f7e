/*
 * Specialises the Audioplayer screen through its protected hooks. It supplies its own download
 * listener, info callback, fallback and error runnables, its playlist manager class and action
 * prefix, and the six values its info dialog shows. Its helper methods come in instance and static
 * forms, and all of them delegate to Audioplayer's static helpers for playback, info refresh,
 * request cancelling and pausing.
 */
package com.brirenex.lguagnezoffln;

/**
 * A player screen on the base screen's flow, with its own callbacks (AudioPlayerTrackCallback,
 * AudioPlayerInfoCallback, AudioPlayerInfoRunnable, AudioPlayerToastRunnable), playlist manager and
 * info fields.
 */
public class AudioPlayer extends Audioplayer {

    String errorText;
    String trackName;
    String album;
    String artist;
    String label;
    String comment;
    String trackDuration;
    boolean infoShown;

    // Used by the second set of callbacks (TrackResultListener, TrackInfoHandler,
    // TrackInfoResetTask).
    String errorMessage;
    String artistName;
    String albumName;
    String genreName;
    String composerName;
    String trackId;
    boolean showInfo;

    /** Plays the track that item resolved to. */
    void handleTrackResult(AudioItem item, TrackResult trackResult) {
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void dismissProgress() {
        access$5300(this);
    }

    /** Fills the info dialog's fields. */
    void updateTrackInfoViews() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void prepareInfoDialog() {
        access$5500(this);
    }

    /** Plays the track that item resolved to. */
    static void handleTrackResult(AudioPlayer owner, AudioItem item, TrackResult trackResult) {
        access$3300(owner, item, trackResult);
    }

    /** Cancels the pending track info request and clears the info fields. */
    static void clearTrackInfo(AudioPlayer owner) {
        // Cancelling first removes the timeout and makes any later answer to the old request be
        // ignored before the fields are blanked.
        access$5300(owner);
        owner.trackName = "";
        owner.artistName = "";
        owner.albumName = "";
        owner.genreName = "";
        owner.composerName = "";
        owner.trackId = "";
    }

    /** Fills the info dialog's fields. */
    static void refreshTrackFields(AudioPlayer owner) {
        access$5100(owner);
    }

    /** Pauses playback while the info dialog covers the screen. */
    static void pausePlayback(AudioPlayer owner) {
        access$5500(owner);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        // A new listener for each play, bound to this screen and the item.
        return new AudioPlayerTrackCallback(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new AudioPlayerInfoCallback(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new AudioPlayerInfoRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // The error runnable receives only the screen; the item is not passed on.
        return new AudioPlayerToastRunnable(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590740841_e321680c19_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Audioplayer builds the LOAD and EXPAND actions and its receiver's broadcast filter from
        // this prefix, so it must match the names the manager class uses.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590740841_e321680c19.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Read each time the dialog text is built, so assigning these fields and then calling
        // refreshTrackFields updates a shown dialog; the array order is the line order.
        return new String[] {trackName, artist, album, label, comment, trackDuration};
    }
}
