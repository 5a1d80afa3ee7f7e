/*
 * Fills the outer activity's track fields without track info: it closes dialog 3, takes the title
 * and path from the item, blanks artist, album, genre and comment, sets trackPropertiesShown, then
 * opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744438_fe0b275bb3$18 implements Runnable {

  final Audioplayer_1590744438_fe0b275bb3 this$0;
  
  final AudioItem item;

  Audioplayer_1590744438_fe0b275bb3$18(
      Audioplayer_1590744438_fe0b275bb3 outer,
      AudioItem it) {
    this$0 = outer;
    item = it;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Audioplayer_1590744438_fe0b275bb3.access$5300(this$0);

    Audioplayer_1590744438_fe0b275bb3.access$5500(this$0);

    this$0.trackTitle = item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackUrl = item.path;
    Audioplayer_1590744438_fe0b275bb3.access$5100(this$0);
    this$0.trackPropertiesShown = true;
    this$0.showDialog(2);
  }
}
