/*
 * Runnable that dismisses dialog 3 and shows a long toast saying track info could not be obtained.
 * It does not touch the player's info fields.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590753738_9cd23dec85$19 implements Runnable {

  final Audioplayer_1590753738_9cd23dec85 audioplayer;

  Audioplayer_1590753738_9cd23dec85$19(Audioplayer_1590753738_9cd23dec85 audioplayer) {
    this.audioplayer = audioplayer;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
