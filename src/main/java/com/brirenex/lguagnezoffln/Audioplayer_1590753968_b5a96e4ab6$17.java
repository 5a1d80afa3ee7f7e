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
		owner.shareTitle = item.title;
		// With no track info, the fields are blanked so no values from an earlier share remain.
		// Title and URL always come from the item.
		if (result != null){
			owner.shareArtist = result.artist;
			owner.shareAlbum = result.album;
			owner.shareLink = result.genre;
		} else {
			owner.shareArtist = "";
			owner.shareAlbum = "";
			owner.shareLink = "";
		}
		owner.shareText = "";
		owner.shareUrl = item.path;
		owner.access$5100(owner);
		owner.shareRequested = true;
		owner.access$5500(owner);
		owner.showDialog(2);
	}
}
