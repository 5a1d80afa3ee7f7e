package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744438_fe0b275bb3$16 implements TrackLoader.DownloadListener {

  final Audioplayer_1590744438_fe0b275bb3 this$0;
  
  final AudioItem item;
  
  Audioplayer_1590744438_fe0b275bb3$16(
      Audioplayer_1590744438_fe0b275bb3 outer,
      AudioItem it) {
    this$0 = outer;
    item = it;
  }

  @Override
  public final void onResult(TrackResult result) {
    Audioplayer_1590744438_fe0b275bb3.access$3300(this$0, item, result);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // Only error codes -3 and -1 record the message in lastLoadError. Every other code is dropped
    // without effect.
    if ( errorCode == TrackLoader.ERROR_CANCELLED
         || errorCode == TrackLoader.ERROR_FAILED ) {
      
      this$0.lastLoadError = message;
    }
  }
}
