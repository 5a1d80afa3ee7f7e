/*
 * Fills the activity's track-info fields from the captured AudioItem alone, leaving artist, album,
 * year and comment empty, then sets infoAvailable and shows dialog 2 after removing dialog 3.
 * Unlike the TrackInfo callback, it calls access$5500 before the fields are filled.
 */
package com.brirenex.lguagnezoffln;

// Mostra il dialog delle info traccia senza i dati aggiuntivi.
final class Audioplayer_1590752676_ec98d91f87$18 implements Runnable {
	final AudioItem val$a;
	final Audioplayer_1590752676_ec98d91f87 this$0;


	Audioplayer_1590752676_ec98d91f87$18(Audioplayer_1590752676_ec98d91f87 this$0, AudioItem audioitem) {
		this.this$0 = this$0;
		val$a = audioitem;
	}


	@Override
	public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1590752676_ec98d91f87.access$5300(this$0);
		Audioplayer_1590752676_ec98d91f87.access$5500(this$0);
		this$0.infoTitle = val$a.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoYear = "";
		this$0.infoComment = "";
		this$0.infoDescription = val$a.description;
		Audioplayer_1590752676_ec98d91f87.access$5100(this$0);
		this$0.infoAvailable = true;
		this$0.showDialog(2);
	}
}
