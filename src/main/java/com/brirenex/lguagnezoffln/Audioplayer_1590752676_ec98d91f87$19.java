package com.brirenex.lguagnezoffln;

import android.widget.Toast;

// classe che notifica, tramite un toast, un messaggio di errore relativo al recupero dell'info traccia
final class Audioplayer_1590752676_ec98d91f87$19 implements Runnable {
	final Audioplayer_1590752676_ec98d91f87 val$activity;


	Audioplayer_1590752676_ec98d91f87$19(Audioplayer_1590752676_ec98d91f87 audioplayer) {
		val$activity = audioplayer;
	}


	@Override
	public final void run() {
		// Dialog 3 is removed first.
		val$activity.removeDialog(3);
		Toast.makeText(val$activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
