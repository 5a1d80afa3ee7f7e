/*
 * Supplies the Audioplayer base screen with the pieces this screen uses. Each AudioItem gets a
 * download listener, an info callback and a fallback runnable that are built with both the screen
 * and the item. The error runnable is built with the screen alone. The playlist manager class and
 * the action and extra prefixes for its intents are fixed strings, and the info values are taken
 * from this screen's own trackInfo fields.
 */
package com.brirenex.lguagnezoffln;

/**
 * A player screen on the base screen's flow, with its own callbacks ($16-$19), playlist manager
 * and info fields.
 */
public class AudioplayerActivity extends Audioplayer {

    String trackLoadError;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoComment;
    String trackInfoUrl;
    boolean trackInfoShown;

    // Used by the second set of callbacks (TrackInfoListener, TrackInfoDialogListener,
    // TrackInfoDialogRunnable, TrackInfoErrorRunnable).
    String lastLoadError;
    String aboutTitle;
    String aboutArtist;
    String aboutAlbum;
    String aboutGenre;
    String aboutComment;
    String aboutDescription;
    boolean aboutDialogRequested;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new AudioplayerActivity$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new AudioplayerActivity$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new AudioplayerActivity$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // The item is not passed on, so the $19 runnable reaches only the screen.
        return new AudioplayerActivity$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return AudioplayerPlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // This is the same extra prefix that the EXTRA_ names in the playlist managers are written
        // with.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The values come out in title, artist, album, year, comment, URL order with whatever the
        // fields hold at the moment of the call. A field that was never assigned gives null.
        return new String[] {trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear,
                trackInfoComment, trackInfoUrl};
    }
}
