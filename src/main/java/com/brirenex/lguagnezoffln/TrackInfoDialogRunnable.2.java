package com.brirenex.lguagnezoffln;

/**
 * Shows dialog 2 with only the item's title and file name. Unlike TrackInfoReceiver, it clears
 * every other info field.
 */
final class TrackInfoDialogRunnable implements Runnable {

    final Audioplayer_1590745926_7bab128b3f audioPlayer;
    final AudioItem item;

    TrackInfoDialogRunnable(Audioplayer_1590745926_7bab128b3f audioplayer, AudioItem audioitem) {
        audioPlayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.cancelTrackInfoTask();
        audioPlayer.refreshControls();
        audioPlayer.infoTitle = item.title;
        audioPlayer.infoArtist = "";
        audioPlayer.infoAlbum = "";
        audioPlayer.infoGenre = "";
        audioPlayer.infoComment = "";
        audioPlayer.infoFileName = item.fileName;
        audioPlayer.updateTrackInfoDialog();
        audioPlayer.trackInfoVisible = true;
        audioPlayer.showDialog(2);
    }
}
