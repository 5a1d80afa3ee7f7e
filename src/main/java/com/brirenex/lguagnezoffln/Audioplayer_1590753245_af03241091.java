/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. It keeps its own artist, album and
 * year fields alongside the inherited title.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753245_af03241091 extends Audioplayer {

    /**
     * These fields start as null or false until assigned.
     */
    String lastLoadError;
    String artist;
    String album;
    String year;
    String infoComment;
    String infoDescription;
    boolean infoReady;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753245_af03241091$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753245_af03241091$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753245_af03241091$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Only the screen is passed, so the error object is not tied to an item.
        return new Audioplayer_1590753245_af03241091$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753245_af03241091_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753245_af03241091.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Only infoTitle here is inherited; assigning the inherited infoArtist, infoAlbum or
        // infoYear has no effect on what this returns, since the own artist, album and year fields
        // fill those slots.
        return new String[] {infoTitle, artist, album, year, infoComment, infoDescription};
    }
}
