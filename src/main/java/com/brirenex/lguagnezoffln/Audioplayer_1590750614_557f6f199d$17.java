/*
 * Track-info callback for one item: it closes dialog 3, fills the player's info fields from the
 * result and opens dialog 2 to show them.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750614_557f6f199d$17
  implements TrackInfoCallback
{
  final Audioplayer_1590750614_557f6f199d player;
  final AudioItem item;

  Audioplayer_1590750614_557f6f199d$17(Audioplayer_1590750614_557f6f199d player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1590750614_557f6f199d.access$5300(this.player);
    this.player.infoTitle = this.item.title;
    // A null result still opens the dialog, with artist, album and genre blank; title and path
    // always come from the item.
    if (trackInfo != null)
    {
      this.player.infoArtist = trackInfo.artist;
      this.player.infoAlbum = trackInfo.album;
      this.player.infoGenre = trackInfo.genre;
    }
    else
    {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }
    // The comment field is always blank on this path.
    this.player.infoComment = "";
    this.player.infoPath = this.item.path;
    Audioplayer_1590750614_557f6f199d.access$5100(this.player);
    this.player.infoDialogRequested = true;
    Audioplayer_1590750614_557f6f199d.access$5500(this.player);
    this.player.showDialog(2);
  }
}
