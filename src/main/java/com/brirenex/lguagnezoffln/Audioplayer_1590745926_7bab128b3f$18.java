/*
 * Shows dialog 2 when only the item's own title and path are known, leaving the other info values
 * empty.
 */
package com.brirenex.lguagnezoffln;

/**
 * Shows dialog 2 with only the item's title and file name. Unlike TrackInfoReceiver, it clears
 * every other info field.
 */
final class Audioplayer_1590745926_7bab128b3f$18 implements Runnable {

    final Audioplayer_1590745926_7bab128b3f audioPlayer;
    final AudioItem item;

    Audioplayer_1590745926_7bab128b3f$18(Audioplayer_1590745926_7bab128b3f audioplayer, AudioItem audioitem) {
        audioPlayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.cancelTrackInfoTask();
        audioPlayer.pausePlayback();
        audioPlayer.infoTitle = item.title;
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoFileName = item.path;
        // The fields are set before this call because updateTrackInfoDialog fills the dialog from
        // them; empty strings rather than null blank the unused ones.
        audioPlayer.updateTrackInfoDialog();
        audioPlayer.trackInfoVisible = true;
        audioPlayer.showDialog(2);
    }
}
