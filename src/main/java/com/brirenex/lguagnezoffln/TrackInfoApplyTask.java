package com.brirenex.lguagnezoffln;

/**
 * Stores only title and path, clearing the other fields. Playback is paused before these
 * fields change.
 */
final class TrackInfoApplyTask implements Runnable {

	final AudioItem item;
	final Audioplayer_1590741064_c502ba63e0 owner;
	
	TrackInfoApplyTask(Audioplayer_1590741064_c502ba63e0 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.finishTrackInfoRequest();
		owner.pausePlayback();
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.updateTrackInfo();
		owner.hasTrackInfo = true;
		owner.showDialog(2);
	}
}
