/*
 * Fills the outer player's track-info fields for one item when details arrive, then shows dialog
 * 2. Title and file path come from the item. Artist, album and genre come from the TrackInfo, or
 * are blanked when it is null, and the comment is always blank.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753599_8441592e8e$17
  implements TrackInfoCallback
{
  final Audioplayer_1590753599_8441592e8e this$0;
  final AudioItem val$item;
  
  Audioplayer_1590753599_8441592e8e$17(Audioplayer_1590753599_8441592e8e paramAudioplayer_1590753599_8441592e8e, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayer_1590753599_8441592e8e;
    this.val$item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    Audioplayer_1590753599_8441592e8e.access$5300(this.this$0);
    this.this$0.infoTitle = this.val$item.title;
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoGenre = paramTrackInfo.genre;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    this.this$0.infoComment = "";
    this.this$0.infoFile = this.val$item.path;
    Audioplayer_1590753599_8441592e8e.access$5100(this.this$0);
    // Set before showDialog, so it is already true when dialog 2 is requested.
    this.this$0.showingTrackInfo = true;
    Audioplayer_1590753599_8441592e8e.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
