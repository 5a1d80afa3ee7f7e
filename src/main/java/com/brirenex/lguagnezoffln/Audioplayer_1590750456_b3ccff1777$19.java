/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final
class Audioplayer_1590750456_b3ccff1777$19 implements Runnable {
	final Audioplayer_1590750456_b3ccff1777 outer;
	
	Audioplayer_1590750456_b3ccff1777$19(final Audioplayer_1590750456_b3ccff1777 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
