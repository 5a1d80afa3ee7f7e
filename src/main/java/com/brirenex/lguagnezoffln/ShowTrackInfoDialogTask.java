/*
 * Runnable that pauses playback, fills the owner's track-info fields from one item, then swaps
 * dialog 3 for dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class ShowTrackInfoDialogTask implements Runnable {

	final AudioPlayerActivity owner;
	final AudioItem item;
	
	ShowTrackInfoDialogTask(AudioPlayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.pausePlayback();
		owner.infoTitle = item.title;
		// Only title and description come from the item; these fields are blanked.
		owner.infoDuration = "";
		owner.infoAlbum  = "";
		owner.infoGenre = "";
		owner.infoArtist = "";
		owner.infoDescription = item.description;
		owner.showTrackInfo();
		// Set only after showTrackInfo and before dialog 2 opens.
		owner.trackInfoAvailable = true;
		owner.showDialog(2);
	}
}
