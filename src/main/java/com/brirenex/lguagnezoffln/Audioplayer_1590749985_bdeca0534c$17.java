/*
 * Fills the activity's track info fields when track details arrive, closing dialog 3 and then
 * showing them in dialog 2. Title and description always come from the audio item; artist, album
 * and year come from trackInfo, or become empty when it is null.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590749985_bdeca0534c$17 implements TrackInfoCallback {

  Audioplayer_1590749985_bdeca0534c$17(final Audioplayer_1590749985_bdeca0534c activity, final AudioItem item) {
    super();
    this.outer = activity;
    this.audioItem = item;
  }
  

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    this.outer.removeDialog(3);
    Audioplayer_1590749985_bdeca0534c.access$5300(this.outer);
    this.outer.infoTitle = this.audioItem.title;
    if (trackInfo != null) {
      this.outer.infoArtist = trackInfo.artist;
      this.outer.infoAlbum = trackInfo.album;
      this.outer.infoYear = trackInfo.year;
    } else {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoYear = "";
    }
    // The comment field is cleared on both paths.
    this.outer.infoComment = "";
    this.outer.infoDescription = this.audioItem.description;
    Audioplayer_1590749985_bdeca0534c.access$5100(this.outer);
    this.outer.showingTrackInfo = true;
    // access$5500 runs here only after the fields are set and access$5100 has been called.
    Audioplayer_1590749985_bdeca0534c.access$5500(this.outer);
    this.outer.showDialog(2);
  }
  
  final Audioplayer_1590749985_bdeca0534c outer;

  final AudioItem audioItem;
  
}
