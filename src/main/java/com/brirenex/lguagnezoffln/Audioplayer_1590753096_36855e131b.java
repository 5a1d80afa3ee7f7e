/*
 * Player screen whose download and info callbacks write into the track fields declared here and
 * call the small package-level wrappers below. infoFields then returns those six fields in a fixed
 * order: title, artist, album, genre, comment, source. The wrappers are package-private so the
 * separate callback classes in this package can call them on the screen.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753096_36855e131b extends Audioplayer {

    /**
     * The download listener stores the message of a cancelled or failed download here; it is null
     * until the first such error.
     */
    String lastDownloadError;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackSource;
    /**
     * The info callback sets this to true just before the info dialog opens, and this class never
     * resets it.
     */
    boolean trackInfoShown;

    /** Plays the track that item resolved to. */
    void onTrackDownloaded(AudioItem item, TrackResult trackResult) {
        // The info callback passes in the item it was created for, so the track handled here is
        // the one that was requested.
        access$3300(this, item, trackResult);
    }

    /** Cancels the pending track info request. */
    void cancelTrackInfoRequest() {
        access$5300(this);
    }

    /** Fills the info dialog's fields from the info values. */
    void updateTrackInfo() {
        access$5100(this);
    }

    /** Pauses playback while the info dialog covers the screen. */
    void prepareTrackInfoDialog() {
        access$5500(this);
    }

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753096_36855e131b$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753096_36855e131b$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        // This is the only one of the four factories here that returns a named class rather than a
        // numbered one.
        return new ShowTrackDialogRunnable(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590753096_36855e131b$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753096_36855e131b_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753096_36855e131b.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // Until the info callback has run, every slot is null, because none of these fields has an
        // initializer.
        return new String[] {trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource};
    }
}
