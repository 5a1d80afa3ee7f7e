/*
 * Shows dialog 2 for an audio item with no track details: after closing dialog 3, it takes title
 * and description from the item and clears artist, album, year and comment.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590749985_bdeca0534c$18 implements Runnable {

  Audioplayer_1590749985_bdeca0534c$18(final Audioplayer_1590749985_bdeca0534c activity, final AudioItem item) {
    super();
    this.outer = activity;
    this.audioItem = item;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Audioplayer_1590749985_bdeca0534c.access$5300(this.outer);
    // Unlike the TrackInfoCallback in $17, access$5500 runs here before the fields are filled.
    Audioplayer_1590749985_bdeca0534c.access$5500(this.outer);
    this.outer.infoTitle = this.audioItem.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoYear = "";
    this.outer.infoComment = "";
    this.outer.infoDescription = this.audioItem.description;
    Audioplayer_1590749985_bdeca0534c.access$5100(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
  
  final Audioplayer_1590749985_bdeca0534c outer;

  final AudioItem audioItem;
  
}
