/*
 * Leaves the screen's track fields, trackInfoShown and the pending info request untouched, so
 * values from an earlier track stay in place.
 */
package com.brirenex.lguagnezoffln;

/**
 * Closes dialog 3 and shows a long toast instead of the info dialog.
 */
final class Audioplayer_1590753096_36855e131b$19 implements Runnable {

  final Audioplayer_1590753096_36855e131b audioplayer;

  Audioplayer_1590753096_36855e131b$19(Audioplayer_1590753096_36855e131b audioplayer) {
    this.audioplayer = audioplayer;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    android.widget.Toast.makeText(audioplayer, R.string.unable_to_get_track_info, android.widget.Toast.LENGTH_LONG).show();

  }

}
