/*
 * Shows dialog 2 for one AudioItem using only its title and description, after removing dialog 3
 * and clearing artist, album, year and comment.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590752792_c242464e3d$18 implements Runnable
{
  final Audioplayer_1590752792_c242464e3d outer;
  final AudioItem item;

  Audioplayer_1590752792_c242464e3d$18(Audioplayer_1590752792_c242464e3d outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Audioplayer_1590752792_c242464e3d.access$5300(this.outer);
    // Unlike the TrackInfo callback, this runs access$5500 before the fields are filled rather
    // than after.
    Audioplayer_1590752792_c242464e3d.access$5500(this.outer);
    this.outer.dialogTitle = this.item.title;
    this.outer.dialogArtist = "";
    this.outer.dialogAlbum = "";
    this.outer.dialogYear = "";
    this.outer.dialogComment = "";
    this.outer.dialogDescription = this.item.description;
    Audioplayer_1590752792_c242464e3d.access$5100(this.outer);
    this.outer.trackInfoShown = true;
    this.outer.showDialog(2);
  }
}
