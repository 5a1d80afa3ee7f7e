/*
 * Download listener tied to one player and one AudioItem. A result is handed to the player through
 * access$3300 together with that item. An error may store its message in the player's
 * lastLoadError, and nothing else on the player changes.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753738_9cd23dec85$16 implements TrackLoader.DownloadListener {

  final Audioplayer_1590753738_9cd23dec85 audioplayer;
  final AudioItem audioItem;

  Audioplayer_1590753738_9cd23dec85$16(Audioplayer_1590753738_9cd23dec85 audioplayer, AudioItem audioItem) {
    this.audioplayer = audioplayer;
    this.audioItem = audioItem;
  }

  @Override
  public final void onResult(TrackResult result) {
    // The item captured at construction is passed along with each result.
    Audioplayer_1590753738_9cd23dec85.access$3300(audioplayer, audioItem, result);
  }

  @Override
  public final void onError(final String message, final int code) {
    // Only codes -3 and -1 record the message; other codes leave lastLoadError unchanged.
    if (code == TrackLoader.ERROR_CANCELLED) {
      audioplayer.lastLoadError = message;
    }
    else if (code == TrackLoader.ERROR_FAILED) {
      audioplayer.lastLoadError = message;
    }
  }
}
