/*
 * Callback run with the fetched info for one item: it writes the screen's six track fields in a
 * fixed order, then prepares and opens the info dialog.
 */
package com.brirenex.lguagnezoffln;

/**
 * Replaces dialog 3 with dialog 2, filled from the fetched info and the item's title and source.
 */
final class Audioplayer_1590753096_36855e131b$17 implements TrackInfoCallback {

  final Audioplayer_1590753096_36855e131b audioplayer;
  final AudioItem item;

  Audioplayer_1590753096_36855e131b$17(Audioplayer_1590753096_36855e131b audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // Dialog 3 goes and the request is cancelled before any field is written.
    audioplayer.removeDialog(3);
    audioplayer.cancelTrackInfoRequest();
    audioplayer.trackTitle = item.title;
    // Without info, artist, album and genre become empty strings rather than null.
    if (null != trackInfo) {
      audioplayer.trackArtist = trackInfo.artist;
      audioplayer.trackAlbum = trackInfo.album;
      audioplayer.trackGenre = trackInfo.genre;
    } else {
      audioplayer.trackArtist = "";
      audioplayer.trackAlbum = "";
      audioplayer.trackGenre = "";
    }
    // The comment is reset to empty whether or not info arrived.
    audioplayer.trackComment = "";
    audioplayer.trackSource = item.path;
    // Called only after all six fields are set, so whatever it reads holds this item's values.
    audioplayer.updateTrackInfo();
    // Set before the dialog is prepared and shown, and never cleared by this class.
    audioplayer.trackInfoShown = true;
    audioplayer.prepareTrackInfoDialog();
    audioplayer.showDialog(2);
  }

}
