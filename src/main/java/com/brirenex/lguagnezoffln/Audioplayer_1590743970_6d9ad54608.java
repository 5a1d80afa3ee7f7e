/*
 * Plugs one player screen into the Audioplayer base with the same hook set as the other screens:
 * each factory returns a new instance of a numbered class bound to this screen, and the
 * configuration hooks name Audioplayer_1590743970_6d9ad54608_PlaylistManager and its intent
 * prefixes. Only infoFields reads the track fields.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590743970_6d9ad54608 extends Audioplayer {

    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590743970_6d9ad54608$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590743970_6d9ad54608$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590743970_6d9ad54608$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        // This factory ignores item and passes only the screen.
        return new Audioplayer_1590743970_6d9ad54608$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590743970_6d9ad54608_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Ends with a dot and equals the manager's getPreferencePrefix(); appending "action.LOAD"
        // gives its ACTION_LOAD.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590743970_6d9ad54608.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Builds a new array on each call, from title to path.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackPath};
    }
}
