/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. Its info array uses the inherited
 * genre rather than a year, plus a comment and path kept in this class.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590750614_557f6f199d extends Audioplayer {

    /**
     * These fields start as null or false; infoComment and infoPath are returned by infoFields
     * even while still null.
     */
    String lastStatusMessage;
    String infoComment;
    String infoPath;
    boolean infoDialogRequested;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590750614_557f6f199d$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590750614_557f6f199d$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590750614_557f6f199d$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Unlike the other three factories, this one drops the item and passes only the screen.
        return new Audioplayer_1590750614_557f6f199d$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590750614_557f6f199d_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590750614_557f6f199d.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Built fresh on each call, so later assignments to these fields show up only in arrays
        // returned after them.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }
}
