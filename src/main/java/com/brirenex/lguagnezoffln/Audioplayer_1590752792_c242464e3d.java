/*
 * Player screen that supplies its own listener and callback objects, playlist service class and
 * name prefixes to Audioplayer through protected overrides. All six info values come from dialog
 * fields declared in this class, not from the inherited info fields.
 */
package com.brirenex.lguagnezoffln;

/** A player screen with its own callbacks, playlist manager and info fields. */
public class Audioplayer_1590752792_c242464e3d extends Audioplayer {

    /**
     * All these fields start as null or false until assigned.
     */
    String downloadMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogYear;
    String dialogComment;
    String dialogDescription;
    /**
     * The six dialog strings above are the full source of infoFields for this screen.
     */
    boolean trackInfoShown;

    @Override
    protected TrackLoader.DownloadListener newDownloadListener(AudioItem item) {
        return new Audioplayer_1590752792_c242464e3d$16(this, item);
    }

    @Override
    protected TrackInfoCallback newTrackInfoCallback(AudioItem item) {
        return new Audioplayer_1590752792_c242464e3d$17(this, item);
    }

    @Override
    protected Runnable newTrackInfoFallback(AudioItem item) {
        return new Audioplayer_1590752792_c242464e3d$18(this, item);
    }

    @Override
    protected Runnable newTrackInfoError(AudioItem item) {
        return new Audioplayer_1590752792_c242464e3d$19(this);
    }

    @Override
    protected Class<?> playlistManager() {
        return Audioplayer_1590752792_c242464e3d_PlaylistManager.class;
    }

    @Override
    protected String playlistActionPrefix() {
        return "com.brirenex.lguagnezoffln.Audioplayer_1590752792_c242464e3d.PlaylistManager.";
    }

    @Override
    protected String playlistExtraPrefix() {
        return "com.brirenex.lguagnezoffln.PlaylistManager.extra.";
    }

    @Override
    protected String[] infoFields() {
        // None of the inherited info fields appear here, so assigning infoTitle or infoArtist on
        // this screen does not change the returned array.
        return new String[] {dialogTitle, dialogArtist, dialogAlbum, dialogYear, dialogComment, dialogDescription};
    }
}
