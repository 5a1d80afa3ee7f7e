/*
 * Runnable that fills the player's info fields for one AudioItem with only its title and path,
 * blanks the rest, marks the info ready, and replaces dialog 3 with dialog 2. This mirrors the
 * track-info callback when it is given null.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753738_9cd23dec85$18 implements Runnable {

  final Audioplayer_1590753738_9cd23dec85 audioplayer;
  final AudioItem audioItem;

  Audioplayer_1590753738_9cd23dec85$18(Audioplayer_1590753738_9cd23dec85 audioplayer, AudioItem audioItem) {
    this.audioplayer = audioplayer;
    this.audioItem = audioItem;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    Audioplayer_1590753738_9cd23dec85.access$5300(audioplayer);
    // Unlike the callback, access$5500 runs here before the fields are filled and before
    // trackInfoReady is set.
    Audioplayer_1590753738_9cd23dec85.access$5500(audioplayer);
    audioplayer.infoTitle = audioItem.title;
    audioplayer.infoArtist = "";
    audioplayer.infoAlbum = "";
    audioplayer.infoGenre = "";
    audioplayer.infoComment = "";
    audioplayer.infoPath = audioItem.path;
    Audioplayer_1590753738_9cd23dec85.access$5100(audioplayer);
    audioplayer.trackInfoReady = true;
    audioplayer.showDialog(2);
  }
}
