/*
 * Supplies the screen-specific parts of an Audioplayer. Four factories each return a new listener
 * or runnable for an AudioItem, and each one keeps a reference to this screen. The screen also
 * names its playlist service class, the prefixes for that service's action and extra names, and
 * the six values shown as track info.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753599_8441592e8e extends Audioplayer {

    String trackErrorMessage;
    String infoComment;
    String infoFile;
    boolean showingTrackInfo;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753599_8441592e8e$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753599_8441592e8e$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753599_8441592e8e$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590753599_8441592e8e$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753599_8441592e8e_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753599_8441592e8e.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // infoTitle, infoArtist, infoAlbum and infoGenre are not declared in this class; only
        // infoComment and infoFile are its own. The array is rebuilt on every call, so it shows
        // the values current at that moment.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoFile};
    }
}
