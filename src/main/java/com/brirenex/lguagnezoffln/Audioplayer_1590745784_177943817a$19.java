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
		// The 1 is Toast.LENGTH_LONG; dialog 3 is removed first.
		Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
	}
}
