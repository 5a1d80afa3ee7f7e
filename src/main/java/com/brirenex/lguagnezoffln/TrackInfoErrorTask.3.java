package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user track info is unavailable.
 */
final class TrackInfoErrorTask implements Runnable {
  // closure fields and params
  final AudioPlayer audioPlayer;

  TrackInfoErrorTask(AudioPlayer audioPlayer) {
    this.audioPlayer = audioPlayer;
  }
  @Override
  public final void run() {
    // dialog 3 shows loading progress
    audioPlayer.removeDialog(3);
    Toast.makeText(audioPlayer, R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
