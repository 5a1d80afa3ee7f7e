/*
 * Runnable that removes dialog 3 and shows a long toast using the unable_to_get_track_info string.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590750080_71d9783734$19 implements Runnable {

	final Audioplayer_1590750080_71d9783734 outer;
	
	Audioplayer_1590750080_71d9783734$19(Audioplayer_1590750080_71d9783734 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
