/*
 * Fills the player's track info from the item alone, blanking album, artist, label and comment,
 * and then shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class AudioPlayerInfoRunnable implements Runnable {

    private final AudioPlayer audioPlayer;
    final AudioItem item;

    AudioPlayerInfoRunnable(AudioPlayer paramAudioPlayer, AudioItem paramAudioItem) {
       this.audioPlayer = paramAudioPlayer;
       this.item = paramAudioItem;
    }

    @Override
    public final void run() {
       this.audioPlayer.removeDialog(3);
       this.audioPlayer.dismissProgress();
       // Unlike the info callback, this prepares the dialog before the fields are set and the
       // views are refreshed.
       this.audioPlayer.prepareInfoDialog();
       this.audioPlayer.trackName = this.item.title;
       this.audioPlayer.album = "";
       this.audioPlayer.artist = "";
       this.audioPlayer.label = "";
       this.audioPlayer.comment = "";
       // The item's description is used as the duration text.
       this.audioPlayer.trackDuration = this.item.description;
       this.audioPlayer.updateTrackInfoViews();
       this.audioPlayer.infoShown = true;
       this.audioPlayer.showDialog(2);
    }

}
