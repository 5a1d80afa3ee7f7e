/*
 * Fallback that opens the info dialog for one item without track details: it closes dialog 3,
 * blanks artist, album, genre and comment, and takes only the title and path from the item.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750614_557f6f199d$18
  implements Runnable
{
  final Audioplayer_1590750614_557f6f199d player;
  final AudioItem item;

  Audioplayer_1590750614_557f6f199d$18(Audioplayer_1590750614_557f6f199d player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1590750614_557f6f199d.access$5300(this.player);
    // Unlike the track-info callback, this helper runs before the fields are filled rather than
    // after.
    Audioplayer_1590750614_557f6f199d.access$5500(this.player);
    this.player.infoTitle = this.item.title;
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoGenre = "";
    this.player.infoComment = "";
    this.player.infoPath = this.item.path;
    Audioplayer_1590750614_557f6f199d.access$5100(this.player);
    this.player.infoDialogRequested = true;
    this.player.showDialog(2);
  }
}
