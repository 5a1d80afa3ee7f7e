package com.brirenex.lguagnezoffln;

// Riceve l'esito del caricamento della traccia e i messaggi di errore.
final class Audioplayer_1590752676_ec98d91f87$16 implements TrackLoader.DownloadListener {
	final AudioItem val$a;
	final Audioplayer_1590752676_ec98d91f87 this$0;


	Audioplayer_1590752676_ec98d91f87$16(Audioplayer_1590752676_ec98d91f87 this$0, AudioItem audioitem) {
		this.this$0 = this$0;
		val$a = audioitem;
	}


	/**
	 * Passes the result on together with the item given at construction.
	 */
	@Override
	public final void onResult(TrackResult tr) {
		Audioplayer_1590752676_ec98d91f87.access$3300(this$0, val$a, tr);
	}


	// Con i codici -3 e -1 memorizza il messaggio nell'activity.
	@Override
	public final void onError(String message, int code) {
		// Other codes are ignored; a later -3 or -1 message replaces the stored one.
		if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED)
			this$0.trackErrorMessage = message;
	}
}
