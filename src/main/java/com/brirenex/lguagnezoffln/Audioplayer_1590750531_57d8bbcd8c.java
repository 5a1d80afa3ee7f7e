/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. Its info array puts a title of its own
 * ahead of the inherited title, artist and album, followed by its own comment and path.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590750531_57d8bbcd8c extends Audioplayer {

    /**
     * These fields start as null or false; the three strings used by infoFields go into the array
     * unchanged, null included.
     */
    String lastLoadError;
    String infoItemTitle;
    String infoComment;
    String infoPath;
    boolean trackInfoDialogShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590750531_57d8bbcd8c$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590750531_57d8bbcd8c$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590750531_57d8bbcd8c$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Only the screen is handed over here, so the error object cannot refer to the item that
        // failed.
        return new Audioplayer_1590750531_57d8bbcd8c$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590750531_57d8bbcd8c_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590750531_57d8bbcd8c.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // There is no year or genre slot here: the second slot holds the inherited infoTitle, and
        // the array reflects the fields as they are when this is called.
        return new String[] {infoItemTitle, infoTitle, infoArtist, infoAlbum, infoComment, infoPath};
    }
}
