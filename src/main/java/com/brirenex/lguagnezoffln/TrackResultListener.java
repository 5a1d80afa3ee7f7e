/*
 * Passes a loader's finished result for one item to the player's handler. It records the message
 * of a cancelled or failed load as the player's error text.
 */
package com.brirenex.lguagnezoffln;

final class TrackResultListener implements TrackLoader.DownloadListener {
  // closure fields and params
  final AudioPlayer audioPlayer;
  final AudioItem item;

  TrackResultListener(AudioPlayer audioPlayer, 
                      AudioItem item) {
    this.audioPlayer = audioPlayer;
    this.item = item;
  }
  @Override
  public final void onResult(TrackResult trackResult) {
    AudioPlayer.handleTrackResult(audioPlayer, item, trackResult);
  }
  @Override
  public final void onError(String message, int code) {
    // -3 and -1 are the cancelled and failed load codes
    if (code == TrackLoader.ERROR_CANCELLED
        || code == TrackLoader.ERROR_FAILED) {
      // Any other error code is ignored, so an earlier error message stays in place.
      audioPlayer.errorMessage = message;   
    }
  }
}
