/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. Its playlist manager's constants match
 * the prefixes returned here.
 */
package com.brirenex.lguagnezoffln;

/** A player screen: the base screen with this screen's own callbacks, playlist manager and info fields. */
public class Audioplayer_1590753391_740a146926 extends Audioplayer {

    /**
     * These fields start as null or false; infoComment and infoPath enter infoFields as they are.
     */
    String errorMessage;
    String infoComment;
    String infoPath;
    boolean infoDialogPending;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590753391_740a146926$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590753391_740a146926$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590753391_740a146926$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590753391_740a146926$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590753391_740a146926_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        // This equals the manager's ACTION_PREFIX, so actions built from it match the manager's
        // LOAD, EXPAND, SAVE and CANCEL actions and its broadcasts.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590753391_740a146926.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        // Appending FILENAME to this gives exactly the manager's EXTRA_FILENAME key.
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // The array is rebuilt from the current field values on each call.
        return new String[] {infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath};
    }
}
