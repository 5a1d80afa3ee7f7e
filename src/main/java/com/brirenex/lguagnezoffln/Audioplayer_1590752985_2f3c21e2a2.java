/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. Its info array takes title, artist,
 * album and genre from the base class and adds a comment and a location of its own.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590752985_2f3c21e2a2 extends Audioplayer {

    /**
     * These fields start as null or false; infoComment and infoLocation go into infoFields even
     * while null.
     */
    String lastMessage;
    String infoComment;
    String infoLocation;
    boolean showTrackInfo;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590752985_2f3c21e2a2$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590752985_2f3c21e2a2$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590752985_2f3c21e2a2$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590752985_2f3c21e2a2$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590752985_2f3c21e2a2_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // This prefix and the extra prefix below start with segments that differ from this class's
        // own package name, so names built from them do not share that package.
        return "com.examplesoft.lguagnezoffln.Audioplayer_1590752985_2f3c21e2a2.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.examplesoft.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The array is rebuilt from the current field values on each call, with the location in
        // the last slot.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation};
    }
}
