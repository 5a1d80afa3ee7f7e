/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590752792_c242464e3d$19 implements Runnable
{
  final Audioplayer_1590752792_c242464e3d outer;

  Audioplayer_1590752792_c242464e3d$19(Audioplayer_1590752792_c242464e3d outer)
  {
    this.outer = outer;
  }

  @Override
  public final void run()
  {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
