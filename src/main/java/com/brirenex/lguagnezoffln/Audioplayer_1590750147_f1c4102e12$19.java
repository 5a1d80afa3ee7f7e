/*
 * Error runnable for the f1c4102e12 player. It holds no track item. When run, it removes dialog 3
 * and then shows a long toast with the unable_to_get_track_info string.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590750147_f1c4102e12$19 implements Runnable {
	
	private final Audioplayer_1590750147_f1c4102e12 outer;
	
	Audioplayer_1590750147_f1c4102e12$19(Audioplayer_1590750147_f1c4102e12 o) {
		outer = o;
    }
	
	@Override
    public void run() {
		outer.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so run this on the player's UI thread.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
