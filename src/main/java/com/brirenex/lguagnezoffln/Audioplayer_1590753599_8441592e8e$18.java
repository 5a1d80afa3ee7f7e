/*
 * Shows dialog 2 for one item without any track details. It removes dialog 3, keeps only the
 * item's title and path, and blanks artist, album, genre and comment. Unlike the TrackInfo
 * callback, it calls access$5500 before filling the fields.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753599_8441592e8e$18
  implements Runnable
{
  final Audioplayer_1590753599_8441592e8e this$0;
  final AudioItem val$item;
  
  Audioplayer_1590753599_8441592e8e$18(Audioplayer_1590753599_8441592e8e paramAudioplayer_1590753599_8441592e8e, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590753599_8441592e8e;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Audioplayer_1590753599_8441592e8e.access$5300(this.this$0);
    Audioplayer_1590753599_8441592e8e.access$5500(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoFile = this.val$item.path;
    Audioplayer_1590753599_8441592e8e.access$5100(this.this$0);
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
