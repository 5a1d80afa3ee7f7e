/*
 * Supplies the Audioplayer base screen with this screen's callbacks and playlist settings. For
 * each AudioItem, the $16 to $18 classes are built with the screen and the item, while the $19
 * error runnable gets the screen alone. The manager class and both intent prefixes point at the
 * matching PlaylistManager.
 */
package com.brirenex.lguagnezoffln;

/**
 * A player screen on the base screen's flow, with its own callbacks ($16-$19), playlist manager
 * and info fields.
 */
public class Audioplayer_1590740625_a925402d90 extends Audioplayer {

    String lastStatusMessage;
    String infoComment;
    String infoSource;
    boolean infoReady;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590740625_a925402d90$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590740625_a925402d90$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590740625_a925402d90$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590740625_a925402d90$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        // This class's getPrefix() returns the same string as playlistActionPrefix below.
        return Audioplayer_1590740625_a925402d90_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590740625_a925402d90.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum and infoGenre are not declared here, so they come from
        // Audioplayer. The order of the returned values is fixed.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoSource};
    }
}
