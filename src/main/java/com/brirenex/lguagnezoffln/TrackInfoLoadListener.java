package com.brirenex.lguagnezoffln;

final class TrackInfoLoadListener implements TrackInfoCallback {
	
	final AudioItem item;
	final Audioplayer_1590741064_c502ba63e0 owner;
	
	TrackInfoLoadListener(Audioplayer_1590741064_c502ba63e0 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	/**
	 * Fields are filled before updateTrackInfo and pausePlayback so both see the new values.
	 * Null info clears artist, album and genre.
	 */
	@Override
	public final void onTrackInfo(
			TrackInfo trackInfo) {
		owner.removeDialog(3);
		owner.finishTrackInfoRequest();
		owner.trackTitle = item.title;
		if(trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackGenre = trackInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.updateTrackInfo();
		owner.hasTrackInfo = true;
		owner.pausePlayback();
		owner.showDialog(2);
	}
}
