/*
 * Callback tied to one player and one audio item. When track metadata arrives, it closes dialog 3,
 * stops the info task, fills the player's info fields, pauses playback and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoReceiver implements TrackInfoCallback {

    final Audioplayer_1590745926_7bab128b3f audioPlayer;
    final AudioItem item;

    TrackInfoReceiver(Audioplayer_1590745926_7bab128b3f audioplayer, AudioItem audioitem) {
        audioPlayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audioPlayer.removeDialog(3);
        audioPlayer.cancelTrackInfoTask();
        audioPlayer.infoTitle = item.title;
        // Null metadata blanks artist, album and genre, so values left from an earlier track are
        // not shown.
        if (trackinfo != null) {
            audioPlayer.infoArtist = trackinfo.artist;
            audioPlayer.infoAlbum = trackinfo.album;
            audioPlayer.infoGenre = trackinfo.genre;
        } else {
            audioPlayer.infoArtist = "";
            audioPlayer.infoAlbum = "";
            audioPlayer.infoGenre = "";
        }
        audioPlayer.infoComment = "";
        audioPlayer.infoFileName = item.path;
        // Every info field is set before this call, so the dialog shows the new track's data.
        audioPlayer.updateTrackInfoDialog();
        audioPlayer.trackInfoVisible = true;
        audioPlayer.pausePlayback();
        audioPlayer.showDialog(2);
    }
}
