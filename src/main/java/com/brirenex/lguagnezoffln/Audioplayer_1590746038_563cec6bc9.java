/*
 * Adapts the shared Audioplayer screen by supplying per-item download and track-info objects, the
 * playlist service class, the prefixes for its action and extra strings, and six info values.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590746038_563cec6bc9 extends Audioplayer {

    String lastDownloadError;
    String infoComment;
    String infoPath;
    boolean infoReady;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590746038_563cec6bc9$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590746038_563cec6bc9$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590746038_563cec6bc9$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // The error runnable receives only this screen, not the item.
        return new Audioplayer_1590746038_563cec6bc9$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590746038_563cec6bc9_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590746038_563cec6bc9.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum and infoYear come from Audioplayer; infoComment and
        // infoPath are declared here. The array is rebuilt on every call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath};
    }
}
