/*
 * Resets the player's track-info dialog for one item: it removes dialog 3, cancels any pending
 * info request, sets the title and source path while blanking the other fields, then shows dialog
 * 2.
 */
package com.brirenex.lguagnezoffln;

final class ShowTrackDialogRunnable implements Runnable {

  final Audioplayer_1590753096_36855e131b audioplayer;
  final AudioItem item;

  ShowTrackDialogRunnable(Audioplayer_1590753096_36855e131b audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    audioplayer.cancelTrackInfoRequest();
    audioplayer.prepareTrackInfoDialog();
    audioplayer.trackTitle = item.title;
    audioplayer.trackArtist = "";
    audioplayer.trackAlbum = "";
    audioplayer.trackGenre = "";
    audioplayer.trackComment = "";
    audioplayer.trackSource = item.path;
    audioplayer.updateTrackInfo();
    audioplayer.trackInfoShown = true;
    audioplayer.showDialog(2);

  }

}
