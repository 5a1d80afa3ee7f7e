/*
 * Runnable that drops dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590745784_177943817a$19 implements Runnable {
	final Audioplayer_1590745784_177943817a player;

	Audioplayer_1590745784_177943817a$19(
			final Audioplayer_1590745784_177943817a player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// Dialog 3 is removed first.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
