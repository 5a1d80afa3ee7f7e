/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, using the player
 * as the Context.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590750614_557f6f199d$19
  implements Runnable
{
  final Audioplayer_1590750614_557f6f199d player;

  Audioplayer_1590750614_557f6f199d$19(Audioplayer_1590750614_557f6f199d player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
