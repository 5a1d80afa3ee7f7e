/*
 * Supplies the base Audioplayer with this screen's pieces through overridden factory and accessor
 * methods. The four callbacks receive this screen, and all but the error one also receive the
 * AudioItem. The service class and both name prefixes are returned here, and the base class uses
 * them for playlist requests and their replies.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1600866963_85eb4be175 extends Audioplayer {

    String dialogTrackName;
    String dialogArtist;
    String dialogAlbum;
    String dialogGenre;
    String dialogComment;
    String dialogTrackPath;
    /**
     * Set in this class only by unshown code; like the String fields it starts at the Java
     * default.
     */
    boolean showingTrackDialog;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1600866963_85eb4be175$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1600866963_85eb4be175$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1600866963_85eb4be175$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Unlike the other three factories, the error callback is given only the screen, not the
        // item.
        return new Audioplayer_1600866963_85eb4be175$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1600866963_85eb4be175_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Returned as plain literals rather than read from the service class, so any rename there
        // must be repeated here.
        return "com.samplestudio.lguagnezoffln.Audioplayer_1600866963_85eb4be175.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.samplestudio.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Array order is name, artist, album, genre, comment, path, and any field never assigned
        // comes through as null.
        return new String[] {dialogTrackName, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogTrackPath};
    }
}
