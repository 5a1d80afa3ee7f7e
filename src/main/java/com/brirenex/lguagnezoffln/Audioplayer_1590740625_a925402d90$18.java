/*
 * Runnable that opens the info dialog for one audio item with only its title and path, leaving
 * artist, album, genre and comment blank.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590740625_a925402d90$18 implements Runnable {
   final Audioplayer_1590740625_a925402d90 this$0;
   final AudioItem var$item;

   Audioplayer_1590740625_a925402d90$18(Audioplayer_1590740625_a925402d90 activity, AudioItem item) {
      this.this$0 = activity;
      this.var$item = item;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Audioplayer_1590740625_a925402d90.access$5300(this.this$0);
      // Unlike the TrackInfo callback, access$5500 runs here before the fields are filled and
      // before infoReady is set.
      Audioplayer_1590740625_a925402d90.access$5500(this.this$0);
      this.this$0.infoTitle = this.var$item.title;
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
      this.this$0.infoComment = "";
      this.this$0.infoSource = this.var$item.path;
      Audioplayer_1590740625_a925402d90.access$5100(this.this$0);

      this.this$0.infoReady = true;
      this.this$0.showDialog(2);
   }
}
