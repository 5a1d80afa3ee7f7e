/*
 * Takes the result of a track-info lookup for one item. It closes the loading dialog and fills the
 * player's track fields from the result, or with empty strings when the result is null. It then
 * pauses playback and opens the info dialog.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoHandler implements TrackInfoCallback {
  // closure fields and params
  final AudioPlayer audioPlayer;
  final AudioItem item;

  TrackInfoHandler(AudioPlayer audioPlayer, 
                   AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // dialog 3 shows loading progress, dialog 2 the track info
    audioPlayer.removeDialog(3);
    AudioPlayer.clearTrackInfo(audioPlayer);
    audioPlayer.trackName = item.title;
    // A null result still opens the dialog, with only the item's title and path filled in.
    if (trackInfo != null) {
      audioPlayer.artistName = trackInfo.artist;
      audioPlayer.albumName = trackInfo.album;
      audioPlayer.genreName = trackInfo.genre;
    } else {
      audioPlayer.artistName = "";
      audioPlayer.albumName = "";
      audioPlayer.genreName = "";
    }
    audioPlayer.composerName = "";
    audioPlayer.trackId = item.path;
    AudioPlayer.refreshTrackFields(audioPlayer);
    audioPlayer.showInfo = true;
    AudioPlayer.pausePlayback(audioPlayer);
    audioPlayer.showDialog(2);
  }
}
