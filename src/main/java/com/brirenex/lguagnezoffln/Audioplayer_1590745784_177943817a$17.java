/*
 * Track info callback that swaps dialog 3 for dialog 2 and fills the player's info fields from the
 * item and the result. A null result leaves artist, album and genre empty, and the comment is
 * always blank.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590745784_177943817a$17 implements TrackInfoCallback {
	final Audioplayer_1590745784_177943817a player;
	final AudioItem item;

	Audioplayer_1590745784_177943817a$17(
			final Audioplayer_1590745784_177943817a player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.onTrackInfoLoadingFinished();
		player.infoTitle = item.title;

		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoGenre = trackInfo.genre;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		player.infoComment = "";
		player.infoDescription = item.description;

		// The fields are applied and the dialog prepared before dialog 2 is shown.
		player.applyTrackInfo();
		player.trackInfoShowing = true;
		player.prepareTrackInfoDialog();
		player.showDialog(2);
	}
}
