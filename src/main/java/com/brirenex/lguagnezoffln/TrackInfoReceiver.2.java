package com.brirenex.lguagnezoffln;

/**
 * Shows the track info dialog once the track info has been retrieved.
 */
final class TrackInfoReceiver implements TrackInfoCallback {
	
	final AudioPlayerActivity owner;
	final AudioItem item;
	
	TrackInfoReceiver(AudioPlayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
            	
	/**
	 * Resets the owner's info fields. A null trackInfo leaves duration, album and genre empty, and
	 * the artist is always cleared. Dialog 3 is removed before dialog 2 is shown.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {

		owner.removeDialog(3);

		owner.clearTrackInfo();

		owner.infoTitle = item.title;
		// Fall back to empty values when no track info is available.
		if (trackInfo != null) {
			owner.infoDuration = trackInfo.duration;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoDuration = "";
			owner.infoAlbum  = "";
			owner.infoGenre = "";
		}
		owner.infoArtist = "";
		owner.infoDescription = item.description;

		owner.showTrackInfo();
		owner.trackInfoAvailable = true;

		owner.clearHandlerAndClearMusicRetrieverIfNecessary();

		owner.showDialog(2);

	}

}
