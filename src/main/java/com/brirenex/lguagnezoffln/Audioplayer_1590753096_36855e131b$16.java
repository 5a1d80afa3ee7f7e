/*
 * Download callback that holds one screen and one item, hands a finished download to the screen
 * and keeps the message of a cancelled or failed one.
 */
package com.brirenex.lguagnezoffln;

/**
 * Ties the download callback to one AudioItem so the result reaches the track it was requested
 * for. Errors with other codes are dropped without storing a message.
 */
final class Audioplayer_1590753096_36855e131b$16 implements TrackLoader.DownloadListener {

  final Audioplayer_1590753096_36855e131b audioplayer;
  final AudioItem item;

  Audioplayer_1590753096_36855e131b$16(Audioplayer_1590753096_36855e131b audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onResult(TrackResult result) {
    // The stored item is passed rather than whatever the screen shows now, so a late result still
    // belongs to its own request.
    audioplayer.onTrackDownloaded(this.item, result);
  }

  @Override
  public final void onError(String errorMessage, int error) {
    // only the error codes -3 and -1 keep their message
    if((TrackLoader.ERROR_CANCELLED == error) || (TrackLoader.ERROR_FAILED == error)) {
      // Each qualifying error overwrites the message kept from the one before.
      audioplayer.lastDownloadError = errorMessage;
    }
  }
}
