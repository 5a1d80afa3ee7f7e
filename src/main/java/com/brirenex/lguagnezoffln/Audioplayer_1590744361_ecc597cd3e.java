/*
 * Adapts the shared Audioplayer screen. It hands the base class per-item objects for downloads and
 * track info, names the playlist service class to use, and supplies the prefixes for that
 * service's action and extra strings.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590744361_ecc597cd3e extends Audioplayer {

    String lastLoadError;
    String trackPath;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackFile;
    String trackSource;
    boolean trackInfoShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590744361_ecc597cd3e$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590744361_ecc597cd3e$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590744361_ecc597cd3e$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Only the screen is passed to the error runnable; the item argument is not used.
        return new Audioplayer_1590744361_ecc597cd3e$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590744361_ecc597cd3e_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.example.lguagnezoffln.Audioplayer_1590744361_ecc597cd3e.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.example.lguagnezoffln.PlaylistManager.extra.";
    }

    /**
     * Returns a new array holding the six current values in a fixed order, so later changes to the
     * fields do not show in an array already returned.
     */
    @Override
    protected String[] infoFields() {
        return new String[] {trackPath, trackTitle, trackArtist, trackAlbum, trackFile, trackSource};
    }
}
