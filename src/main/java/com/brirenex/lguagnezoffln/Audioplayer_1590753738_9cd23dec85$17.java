/*
 * Callback that fills the player's info fields for one AudioItem when track info arrives, marks
 * the info ready, and replaces dialog 3 with dialog 2. The title and path always come from the
 * item, not from trackInfo.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753738_9cd23dec85$17 implements TrackInfoCallback {

  final Audioplayer_1590753738_9cd23dec85 audioplayer;
  final AudioItem audioItem;

  Audioplayer_1590753738_9cd23dec85$17(Audioplayer_1590753738_9cd23dec85 audioplayer, AudioItem audioItem) {
    this.audioplayer = audioplayer;
    this.audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(final TrackInfo trackInfo) {
    audioplayer.removeDialog(3);
    Audioplayer_1590753738_9cd23dec85.access$5300(audioplayer);
    audioplayer.infoTitle = audioItem.title;
    // A null trackInfo still leads to dialog 2, with artist, album and genre left blank.
    if (trackInfo != null) {
      audioplayer.infoArtist = trackInfo.artist;
      audioplayer.infoAlbum = trackInfo.album;
      audioplayer.infoGenre = trackInfo.genre;
    }
    else {
      audioplayer.infoArtist = "";
      audioplayer.infoAlbum = "";
      audioplayer.infoGenre = "";
    }
    audioplayer.infoComment = "";
    audioplayer.infoPath = audioItem.path;
    Audioplayer_1590753738_9cd23dec85.access$5100(audioplayer);
    // Set only after every info field holds this item's values, and before access$5500 and the
    // dialog run.
    audioplayer.trackInfoReady = true;
    Audioplayer_1590753738_9cd23dec85.access$5500(audioplayer);
    audioplayer.showDialog(2);
  }
}
