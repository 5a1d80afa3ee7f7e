/*
 * Shows an audio item with no metadata: it closes dialog 3, sets the path and name from the item,
 * empties artist, album, genre and lyrics, sets showInfo, then opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class AudioPlayerActivity$18 implements Runnable
{

    AudioPlayerActivity$18(AudioPlayerActivity this$0,
                           AudioItem item) {
        audioPlayer = this$0;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        AudioPlayerActivity.access$5300(audioPlayer);
        // Unlike the track-info callback, access$5500 runs here before any field is set.
        AudioPlayerActivity.access$5500(audioPlayer);
        audioPlayer.filePath = item.path;
        audioPlayer.artist = "";
        audioPlayer.album = "";
        audioPlayer.genre = "";
        audioPlayer.lyrics = "";
        audioPlayer.fileName = item.path;
        AudioPlayerActivity.access$5100(audioPlayer);
        audioPlayer.showInfo = true;
        audioPlayer.showDialog(2);
    }

    final AudioPlayerActivity audioPlayer;
    final AudioItem item;
}
