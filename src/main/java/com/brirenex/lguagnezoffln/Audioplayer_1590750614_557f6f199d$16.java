/*
 * Download listener for one item of the player: it stores the message of a cancelled or failed
 * download and hands each result, with its item, to a player helper.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750614_557f6f199d$16
  implements TrackLoader.DownloadListener
{
  final Audioplayer_1590750614_557f6f199d player;
  final AudioItem item;

  Audioplayer_1590750614_557f6f199d$16(Audioplayer_1590750614_557f6f199d player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onError(String message, int code)
  {
    // Errors with any other code are ignored, leaving lastStatusMessage unchanged.
    if ((code == TrackLoader.ERROR_CANCELLED) || (code == TrackLoader.ERROR_FAILED))
      this.player.lastStatusMessage = message;
  }

  @Override
  public final void onResult(TrackResult result)
  {
    Audioplayer_1590750614_557f6f199d.access$3300(this.player, this.item, result);
  }
}
