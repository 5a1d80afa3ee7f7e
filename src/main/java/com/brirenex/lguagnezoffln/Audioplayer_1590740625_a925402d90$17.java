/*
 * Handles the track-info answer for one audio item: it closes dialog 3, fills the activity's info
 * fields from the returned TrackInfo, marks them ready and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590740625_a925402d90$17 implements TrackInfoCallback {
   final Audioplayer_1590740625_a925402d90 this$0;
   final AudioItem var$item;

   Audioplayer_1590740625_a925402d90$17(Audioplayer_1590740625_a925402d90 activity, AudioItem item) {
      this.this$0 = activity;
      this.var$item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.this$0.removeDialog(3);
      Audioplayer_1590740625_a925402d90.access$5300(this.this$0);
      this.this$0.infoTitle = this.var$item.title;
      // A null info still opens the dialog, with artist, album and genre blank; title and source
      // always come from the item itself.
      if(info != null) {
         this.this$0.infoArtist = info.artist;
         this.this$0.infoAlbum = info.album;
         this.this$0.infoGenre = info.genre;
      } else {
         this.this$0.infoArtist = "";
         this.this$0.infoAlbum = "";
         this.this$0.infoGenre = "";
      }

      this.this$0.infoComment = "";
      this.this$0.infoSource = this.var$item.path;
      Audioplayer_1590740625_a925402d90.access$5100(this.this$0);

      this.this$0.infoReady = true;
      Audioplayer_1590740625_a925402d90.access$5500(this.this$0);

      this.this$0.showDialog(2);
   }
}
