/*
 * Closes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590749985_bdeca0534c$19 implements Runnable {

  Audioplayer_1590749985_bdeca0534c$19(final Audioplayer_1590749985_bdeca0534c activity) {
    super();
    this.outer = activity;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
  
  final Audioplayer_1590749985_bdeca0534c outer;
  
}
