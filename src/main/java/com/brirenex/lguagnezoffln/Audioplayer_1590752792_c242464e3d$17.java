/*
 * Receives fetched TrackInfo for one AudioItem, fills the outer object's detail fields from it,
 * removes dialog 3 and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590752792_c242464e3d$17 implements TrackInfoCallback
{
  final Audioplayer_1590752792_c242464e3d outer;
  final AudioItem item;

  Audioplayer_1590752792_c242464e3d$17(Audioplayer_1590752792_c242464e3d outer, AudioItem item)
  {
    this.outer = outer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.outer.removeDialog(3);
    Audioplayer_1590752792_c242464e3d.access$5300(this.outer);
    this.outer.dialogTitle = this.item.title;
    // With no info, artist, album and year are blanked so values from an earlier track are not
    // shown.
    if (trackInfo != null)
    {
      this.outer.dialogArtist = trackInfo.artist;
      this.outer.dialogAlbum = trackInfo.album;
      this.outer.dialogYear = trackInfo.year;
    }
    else
    {
      this.outer.dialogArtist = "";
      this.outer.dialogAlbum = "";
      this.outer.dialogYear = "";
    }
    // The comment is cleared in both cases, and the title and description always come from the
    // item rather than from trackInfo.
    this.outer.dialogComment = "";
    this.outer.dialogDescription = this.item.description;
    Audioplayer_1590752792_c242464e3d.access$5100(this.outer);
    // trackInfoShown is set before access$5500 runs and before dialog 2 is shown.
    this.outer.trackInfoShown = true;
    Audioplayer_1590752792_c242464e3d.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
