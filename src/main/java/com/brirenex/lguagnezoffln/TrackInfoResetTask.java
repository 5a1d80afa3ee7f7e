/*
 * Opens the info dialog for one item without any lookup data. It closes the loading dialog, pauses
 * playback, sets the title and path, and blanks every other track field.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoResetTask implements Runnable {
  // closure fields and params
  final AudioPlayer audioPlayer;
  final AudioItem item;

  TrackInfoResetTask(AudioPlayer audioPlayer,
                     AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }
  @Override
  public final void run() {
    // dialog 3 shows loading progress, dialog 2 the track info
    audioPlayer.removeDialog(3);
    AudioPlayer.clearTrackInfo(audioPlayer);
    // Unlike the info callback, this pauses before the fields are set rather than after they are
    // refreshed.
    AudioPlayer.pausePlayback(audioPlayer);
    audioPlayer.trackName = item.title;
    audioPlayer.artistName = "";
    audioPlayer.albumName = "";
    audioPlayer.genreName = "";
    audioPlayer.composerName = "";
    audioPlayer.trackId = item.path;
    AudioPlayer.refreshTrackFields(audioPlayer);
    audioPlayer.showInfo = true;
    audioPlayer.showDialog(2);
  }
}
