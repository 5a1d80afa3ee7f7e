package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753968_b5a96e4ab6$17 implements TrackInfoCallback {
	final Audioplayer_1590753968_b5a96e4ab6 owner;
	final AudioItem item;
	Audioplayer_1590753968_b5a96e4ab6$17(Audioplayer_1590753968_b5a96e4ab6 owner, AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo result) {
		owner.removeDialog(3);
		owner.access$5300(owner);
		owner.trackTitle = item.title;
		// With no track info, the fields are blanked so no values from an earlier track remain.
		// Title and path always come from the item.
		if (result != null){
			owner.trackArtist = result.artist;
			owner.trackAlbum = result.album;
			owner.trackGenre = result.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.access$5100(owner);
		owner.trackInfoShown = true;
		owner.access$5500(owner);
		owner.showDialog(2);
	}
}
