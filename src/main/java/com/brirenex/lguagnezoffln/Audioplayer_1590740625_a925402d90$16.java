/*
 * Download listener tied to one activity and one audio item. A result goes back to the activity
 * with that item through access$3300; an error only records its message in lastStatusMessage, and
 * only for ERROR_CANCELLED or ERROR_FAILED codes.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590740625_a925402d90$16 implements TrackLoader.DownloadListener {
   final Audioplayer_1590740625_a925402d90 this$0;
   final AudioItem var$item;

   Audioplayer_1590740625_a925402d90$16(Audioplayer_1590740625_a925402d90 activity, AudioItem item) {
      this.this$0 = activity;
      this.var$item = item;
   }

   @Override
   public final void onResult(TrackResult result) {
      Audioplayer_1590740625_a925402d90.access$3300(this.this$0, this.var$item, result);
   }

   @Override
   public final void onError(String message, int code) {
      if(code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
         this.this$0.lastStatusMessage = message;
      }

   }
}
