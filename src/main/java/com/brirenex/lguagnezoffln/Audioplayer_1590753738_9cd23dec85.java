/*
 * Gives one player screen its own versions of the Audioplayer hooks. Each factory returns a new
 * listener or runnable built around this screen, and most of them also get the AudioItem. The
 * screen also names the playlist service class it uses, that service's action and extra name
 * prefixes, and six track-info strings.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753738_9cd23dec85 extends Audioplayer {

    String lastLoadError;
    String infoComment;
    String infoPath;
    boolean trackInfoReady;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753738_9cd23dec85$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753738_9cd23dec85$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753738_9cd23dec85$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590753738_9cd23dec85$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753738_9cd23dec85_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753738_9cd23dec85.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Only infoComment and infoPath are declared in this class; the other four fields come
        // from elsewhere. The array is rebuilt on every call, so later field changes show up on
        // the next call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }
}
