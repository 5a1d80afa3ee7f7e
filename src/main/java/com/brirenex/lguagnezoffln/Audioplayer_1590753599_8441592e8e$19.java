/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * outer player as the context.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590753599_8441592e8e$19
  implements Runnable
{
  final Audioplayer_1590753599_8441592e8e this$0;
  
  Audioplayer_1590753599_8441592e8e$19(Audioplayer_1590753599_8441592e8e paramAudioplayer_1590753599_8441592e8e)
  {
    this.this$0 = paramAudioplayer_1590753599_8441592e8e;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
