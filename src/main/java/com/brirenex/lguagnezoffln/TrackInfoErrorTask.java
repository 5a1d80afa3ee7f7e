/*
 * Runnable that dismisses the player's dialog 3 and shows a long toast saying the track info could
 * not be obtained.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1590741064_c502ba63e0 owner;
	
	TrackInfoErrorTask(Audioplayer_1590741064_c502ba63e0 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
