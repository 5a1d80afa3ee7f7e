package com.brirenex.lguagnezoffln;

import android.app.Activity;

/**
 * The player screen: plays its playlist and shows a track's info. The other player screens extend
 * it and hand it their own callbacks, playlist manager and info fields.
 */
public class Audioplayer extends Activity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoGenre;
    String infoFileName;
    boolean trackInfoLoaded;
    String lastErrorMessage;

    /** Plays the track that item resolved to. */
    static void access$3300(Audioplayer owner, AudioItem item, TrackResult trackResult) {
    }

    /** Fills the info dialog's fields from the info values. */
    static void access$5100(Audioplayer owner) {
    }

    /** Cancels the pending track info request. */
    static void access$5300(Audioplayer owner) {
    }

    /** Pauses playback while the info dialog covers the screen. */
    static void access$5500(Audioplayer owner) {
    }

    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer$16(this, item);
    }

    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer$17(this, item);
    }

    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer$18(this, item);
    }

    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer$19(this);
    }

    /** The playlist manager service of this screen. */
    protected Class<?> playlistManager() {
        return null; // PlaylistManager.class once the playlist managers build
    }

    /** What the manager's action and broadcast names start with ("…action.LOAD", "…broadcast.ERROR"). */
    protected String playlistActionPrefix() {
        return "com.example.lguagnezoffln.Audioplayer_1590740687_268920fb29.PlaylistManager.";
    }

    /** What the manager's extra names start with ("…FILENAME"). */
    protected String playlistExtraPrefix() {
        return "com.example.lguagnezoffln.PlaylistManager.extra.";
    }

    /** The lines that the info dialog (dialog 2) shows. */
    protected String[] infoFields() {
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoGenre, infoFileName};
    }
}
