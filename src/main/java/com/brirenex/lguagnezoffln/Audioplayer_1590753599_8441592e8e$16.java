/*
 * Receives the download result for one audio item and hands both to the outer player through
 * access$3300. An error is stored as the player's trackErrorMessage only for the ERROR_CANCELLED
 * and ERROR_FAILED codes; any other code is ignored.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753599_8441592e8e$16
  implements TrackLoader.DownloadListener
{
  final Audioplayer_1590753599_8441592e8e this$0;
  final AudioItem val$item;
  
  Audioplayer_1590753599_8441592e8e$16(Audioplayer_1590753599_8441592e8e paramAudioplayer_1590753599_8441592e8e, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590753599_8441592e8e;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onResult(TrackResult paramTrackResult)
  {
    Audioplayer_1590753599_8441592e8e.access$3300(this.this$0, this.val$item, paramTrackResult);
  }
  
  @Override
  public final void onError(String paramString, int paramInt)
  {
    if ((paramInt == TrackLoader.ERROR_CANCELLED) || (paramInt == TrackLoader.ERROR_FAILED)) {
      this.this$0.trackErrorMessage = paramString;
    }
  }
}
