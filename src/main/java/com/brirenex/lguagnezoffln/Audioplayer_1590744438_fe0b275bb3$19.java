/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving the outer
 * activity's track fields unchanged.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590744438_fe0b275bb3$19 implements Runnable {

  final Audioplayer_1590744438_fe0b275bb3 this$0;

  Audioplayer_1590744438_fe0b275bb3$19(Audioplayer_1590744438_fe0b275bb3 outer) {
    this$0 = outer;
  }

  @Override
  public final void run() {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
