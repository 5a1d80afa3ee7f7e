/*
 * Handles track info for one audio item by closing dialog 3, copying the item's path and any
 * metadata onto the activity, setting showInfo, then opening dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class AudioPlayerActivity$17 implements TrackInfoCallback
{

    AudioPlayerActivity$17(AudioPlayerActivity this$0,
                           AudioItem item) {
        audioPlayer = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audioPlayer.removeDialog(3);
        AudioPlayerActivity.access$5300(audioPlayer);
        audioPlayer.filePath = item.path;

        // A null trackinfo clears artist, album and genre to empty strings instead of keeping
        // earlier values.
        if(trackinfo != null)
        {
            audioPlayer.artist = trackinfo.artist;
            audioPlayer.album = trackinfo.album;
            audioPlayer.genre = trackinfo.genre;
        } else
        {
            audioPlayer.artist = "";
            audioPlayer.album = "";
            audioPlayer.genre = "";
        }
        // Lyrics are reset to empty in both branches.
        audioPlayer.lyrics = "";
        audioPlayer.fileName = item.path;
        AudioPlayerActivity.access$5100(audioPlayer);
        audioPlayer.showInfo = true;
        // This call comes after the fields and showInfo are set.
        AudioPlayerActivity.access$5500(audioPlayer);
        audioPlayer.showDialog(2);
    }

    final AudioPlayerActivity audioPlayer;
    final AudioItem item;
}
