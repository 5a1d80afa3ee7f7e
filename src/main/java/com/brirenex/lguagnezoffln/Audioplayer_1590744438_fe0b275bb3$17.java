/*
 * Called with track info for an item: it closes dialog 3, fills the outer activity's track fields
 * from the item's title and path plus the info, sets trackPropertiesShown, then opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744438_fe0b275bb3$17 implements TrackInfoCallback {

  final Audioplayer_1590744438_fe0b275bb3 this$0;
  
  final AudioItem item;

  Audioplayer_1590744438_fe0b275bb3$17(
      Audioplayer_1590744438_fe0b275bb3 outer,
      AudioItem it) {
    this$0 = outer;
    item = it;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(3);
    Audioplayer_1590744438_fe0b275bb3.access$5300(this$0);

    this$0.trackTitle = item.title;
    // A null trackInfo leaves artist, album and genre empty instead of failing.
    if (trackInfo != null) {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackGenre = trackInfo.genre;
    }
    else {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackUrl = item.path;
    Audioplayer_1590744438_fe0b275bb3.access$5100(this$0);
    this$0.trackPropertiesShown = true;
    Audioplayer_1590744438_fe0b275bb3.access$5500(this$0);

    this$0.showDialog(2);
  }
}
