/*
 * Fills the activity's track-info fields when track info arrives. Title and description come from
 * the captured AudioItem, while artist, album and year come from the TrackInfo or are blanked when
 * it is null, and the comment is always cleared. It then sets infoAvailable and shows dialog 2
 * after removing dialog 3.
 */
package com.brirenex.lguagnezoffln;

// Riceve le info della traccia e mostra il relativo dialog.
final class Audioplayer_1590752676_ec98d91f87$17 implements TrackInfoCallback {
	final AudioItem val$a;
	final Audioplayer_1590752676_ec98d91f87 this$0;


	Audioplayer_1590752676_ec98d91f87$17(Audioplayer_1590752676_ec98d91f87 this$0, AudioItem audioitem) {
		this.this$0 = this$0;
		val$a = audioitem;
	}


	@Override
	public final void onTrackInfo(TrackInfo ti) {
		this$0.removeDialog(3);
		Audioplayer_1590752676_ec98d91f87.access$5300(this$0);
		this$0.infoTitle = val$a.title;
		if (ti != null) {
			this$0.infoArtist = ti.artist;
			this$0.infoAlbum = ti.album;
			this$0.infoYear = ti.year;
		}
		else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoYear = "";
		}
		this$0.infoComment = "";
		this$0.infoDescription = val$a.description;
		Audioplayer_1590752676_ec98d91f87.access$5100(this$0);
		this$0.infoAvailable = true;
		Audioplayer_1590752676_ec98d91f87.access$5500(this$0);
		this$0.showDialog(2);
	}
}
