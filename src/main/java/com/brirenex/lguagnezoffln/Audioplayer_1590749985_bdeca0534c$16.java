/*
 * Relays a track download's outcome back to the activity that created it: results go to
 * access$3300 along with the audio item, and cancelled or failed errors leave their message in the
 * activity's trackError field.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590749985_bdeca0534c$16 implements TrackLoader.DownloadListener {

  Audioplayer_1590749985_bdeca0534c$16(final Audioplayer_1590749985_bdeca0534c activity, final AudioItem item) {
    super();
    this.outer = activity;
    this.audioItem = item;
  }
  

  @Override
  public final void onResult(final TrackResult trackResult) {
    Audioplayer_1590749985_bdeca0534c.access$3300(this.outer, this.audioItem, trackResult);
  }
  
  @Override
  public final void onError(final String s, final int errorType) {
    // Error types other than these two are ignored.
    if (errorType == TrackLoader.ERROR_CANCELLED) {
      this.outer.trackError = s;
    } else if (errorType == TrackLoader.ERROR_FAILED) {
      this.outer.trackError = s;
    }
  }
  
  final Audioplayer_1590749985_bdeca0534c outer;

  final AudioItem audioItem;  
}
