/*
 * Fills the player's track-info fields once track info arrives, then shows the player's dialog 2.
 * The title comes from the item. The album, artist and label come from the returned info, or are
 * blanked when none came. The views are refreshed before the dialog is prepared and shown.
 */
package com.brirenex.lguagnezoffln;

final class AudioPlayerInfoCallback implements TrackInfoCallback {

    private final AudioPlayer audioPlayer;
    final AudioItem item;

    AudioPlayerInfoCallback(final AudioPlayer paramAudioPlayer, final AudioItem paramAudioItem) {
       this.audioPlayer = paramAudioPlayer;
       this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
       this.audioPlayer.removeDialog(3);
       this.audioPlayer.dismissProgress();
       this.audioPlayer.trackName = this.item.title;
       if(paramTrackInfo != null) {
          this.audioPlayer.album = paramTrackInfo.album;
          this.audioPlayer.artist = paramTrackInfo.artist;
          // The label field takes the info's year value.
          this.audioPlayer.label = paramTrackInfo.year;
       } else {
          this.audioPlayer.album = "";
          this.audioPlayer.artist = "";
          this.audioPlayer.label = "";
       }

       this.audioPlayer.comment = "";
       // The item's description is used as the duration text.
       this.audioPlayer.trackDuration = this.item.description;
       this.audioPlayer.updateTrackInfoViews();
       this.audioPlayer.infoShown = true;
       this.audioPlayer.prepareInfoDialog();
       this.audioPlayer.showDialog(2);
    }

}
