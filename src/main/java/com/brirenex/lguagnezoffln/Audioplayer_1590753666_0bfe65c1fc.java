/*
 * Fills in the hooks an Audioplayer subclass overrides. Factories create one fresh download
 * listener, info callback, fallback or error runnable per call, each tied to this screen. The
 * screen also points to its own playlist service class, gives that service's intent action and
 * extra prefixes, and lists six track-info strings.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753666_0bfe65c1fc extends Audioplayer {

    String lastLoadError;
    String genre;
    String infoDetails;
    String infoDescription;
    boolean infoReady;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753666_0bfe65c1fc$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753666_0bfe65c1fc$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753666_0bfe65c1fc$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590753666_0bfe65c1fc$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753666_0bfe65c1fc_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.exampledev.lguagnezoffln.Audioplayer_1590753666_0bfe65c1fc.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.exampledev.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The first three entries are fields not declared here, while genre, infoDetails and
        // infoDescription are this class's own. Unassigned fields appear as null, and a new array
        // is made per call.
        return new String[] {infoTitle, infoArtist, infoAlbum, genre, infoDetails, infoDescription};
    }
}
