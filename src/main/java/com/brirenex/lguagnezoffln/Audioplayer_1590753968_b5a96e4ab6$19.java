/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590753968_b5a96e4ab6$19 implements Runnable {
	final Audioplayer_1590753968_b5a96e4ab6 owner;
	Audioplayer_1590753968_b5a96e4ab6$19(Audioplayer_1590753968_b5a96e4ab6 owner){
		this.owner = owner;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
