/*
 * Supplies the base Audioplayer with this screen's pieces through overridden factory and accessor
 * methods. The four callbacks receive this screen, and all but the error one also receive the
 * AudioItem. The two prefix strings match the names that
 * Audioplayer_1590753968_b5a96e4ab6_PlaylistManager builds for its actions and extras.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753968_b5a96e4ab6 extends Audioplayer {

    String downloadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    /**
     * Set in this class only by unshown code; like the String fields it starts at the Java
     * default.
     */
    boolean trackInfoShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753968_b5a96e4ab6$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753968_b5a96e4ab6$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753968_b5a96e4ab6$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // Unlike the other three factories, the error callback is given only the screen, not the
        // item.
        return new Audioplayer_1590753968_b5a96e4ab6$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753968_b5a96e4ab6_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Must stay equal to that service's ACTION_PREFIX; it is repeated here as a literal, so
        // renaming one requires renaming the other.
        return "com.exampledev.lguagnezoffln.Audioplayer_1590753968_b5a96e4ab6.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.exampledev.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Array order is title, artist, album, genre, comment, path, and any field never assigned
        // comes through as null.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }
}
