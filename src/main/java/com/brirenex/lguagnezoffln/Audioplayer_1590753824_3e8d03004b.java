/*
 * Customises the Audioplayer base screen. Each factory call creates a new listener or runnable
 * bound to this screen. The screen also selects Audioplayer_1590753824_3e8d03004b_PlaylistManager
 * as its playlist service, with name prefixes matching that service's own constants, and lists six
 * track-info strings.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753824_3e8d03004b extends Audioplayer {

    String lastLoadError;
    String infoComment;
    String infoDescription;
    boolean infoReady;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753824_3e8d03004b$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753824_3e8d03004b$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753824_3e8d03004b$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590753824_3e8d03004b$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753824_3e8d03004b_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Equals PFX in the playlist manager, from which all of that service's action and
        // broadcast names are built, so changing one string without the other breaks matching.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753824_3e8d03004b.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // Equals that manager's EXTRA_PFX followed by "extra.", which starts every extra key it
        // reads or writes.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
    }
}
