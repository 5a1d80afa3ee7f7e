/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. Its info array ends with a description
 * field kept in this class instead of a path.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590752676_ec98d91f87 extends Audioplayer {

    /**
     * These fields start as null or false; infoComment and infoDescription enter infoFields as
     * they stand.
     */
    String trackErrorMessage;
    String infoComment;
    String infoDescription;
    boolean infoAvailable;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590752676_ec98d91f87$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590752676_ec98d91f87$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590752676_ec98d91f87$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590752676_ec98d91f87$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590752676_ec98d91f87_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // The leading segments of this prefix and of the extra prefix below differ from this
        // class's own package name, so names built from them do not share that package.
        return "com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.examplestudio.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The first four values are inherited fields and the last two belong to this class; the
        // array is rebuilt from their current values on every call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoDescription};
    }
}
