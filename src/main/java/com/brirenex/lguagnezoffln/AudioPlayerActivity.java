/*
 * Plugs this screen's own callback classes, playlist manager, action prefix and six info values
 * into the Audioplayer hooks. Each helper forwards to one of Audioplayer's static helpers, several
 * in pairs under two names with the same effect.
 */
package com.brirenex.lguagnezoffln;

/**
 * A player screen on the base screen's flow, with its own callbacks ($16-$19), playlist manager
 * and info fields.
 */
public class AudioPlayerActivity extends Audioplayer {

    String errorMessage;
    String filePath;
    String artist;
    String album;
    String genre;
    String lyrics;
    String fileName;
    boolean showInfo;

    // Used by the second set of callbacks (LoadTrackListener, TrackInfoDialogCallback,
    // ShowTrackInfoDialogTask).
    String lastLoadError;
    String infoComment;
    String infoLocation;
    String infoDuration;
    String infoDescription;
    boolean trackInfoShown;
    boolean trackInfoAvailable;

    /** Plays the track that item resolved to. */
    void onTrackResult(AudioItem item, TrackResult trackResult) {
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void finishTrackInfoRequest() {
        access$5300(this);
    }

    /** Cancels the pending track info request and clears the info fields. */
    void clearTrackInfo() {
        // Cancels the pending request before blanking the values, so a late answer for it is
        // ignored rather than refilling them.
        access$5300(this);
        infoTitle = "";
        infoArtist = "";
        infoAlbum = "";
        infoGenre = "";
        infoDuration = "";
        infoDescription = "";
    }

    /** Fills the info dialog's fields. */
    void refreshTrackInfo() {
        access$5100(this);
    }

    /** Fills the info dialog's fields. */
    void showTrackInfo() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void prepareTrackInfoDialog() {
        access$5500(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void pausePlayback() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        // Each play gets a new listener bound to this screen and item.
        return new AudioPlayerActivity$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new AudioPlayerActivity$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new AudioPlayerActivity$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Only the screen is passed; the item is not passed on.
        return new AudioPlayerActivity$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590740558_b4d80d7adb_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Must match the manager class's own names, since Audioplayer builds both the requests it
        // starts and the broadcast filter it registers from this prefix.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // This order is the line order of the info dialog; the values are read each time its text
        // is built.
        return new String[] {filePath, artist, album, genre, lyrics, fileName};
    }
}
