/*
 * Removes dialog 3 and shows a long toast saying the track information could not be retrieved.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590744105_677ad7568c$19 implements Runnable {
	final Audioplayer_1590744105_677ad7568c owner;

	Audioplayer_1590744105_677ad7568c$19(Audioplayer_1590744105_677ad7568c activity) {
		this.owner = activity;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
