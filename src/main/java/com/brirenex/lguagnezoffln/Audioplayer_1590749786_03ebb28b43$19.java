/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long Toast on the outer
 * activity.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590749786_03ebb28b43$19 implements Runnable {
    final Audioplayer_1590749786_03ebb28b43 outer;
    @Override
    public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

    Audioplayer_1590749786_03ebb28b43$19(Audioplayer_1590749786_03ebb28b43 audioplayer_1590749786_03ebb28b) {
        this.outer = audioplayer_1590749786_03ebb28b;
	}
}
