/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590740625_a925402d90$19 implements Runnable {
   final Audioplayer_1590740625_a925402d90 this$0;

   Audioplayer_1590740625_a925402d90$19(Audioplayer_1590740625_a925402d90 activity) {
      this.this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
