/*
 * Specializes the Audioplayer screen by supplying its own listener and callback objects for each
 * track, by adding comment and description to the info fields, and by pointing playlist work at
 * its own PlaylistManager service through that service's action and extra prefixes.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590744105_677ad7568c extends Audioplayer {

    String lastLoadError;
    String infoComment;
    String infoDescription;
    boolean infoDialogShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590744105_677ad7568c$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590744105_677ad7568c$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590744105_677ad7568c$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590744105_677ad7568c$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590744105_677ad7568c_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // Matches the manager's PACKAGE_PREFIX string exactly, class segment and trailing dot
        // included.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590744105_677ad7568c.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // Matches the manager's EXTRA_PREFIX, which lacks the class segment that the action prefix
        // has.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The array holds the field values at call time, so a field assigned later is not
        // reflected in an array already returned.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription};
    }
}
