/*
 * Runnable that shows dialog 2 in place of dialog 3 with only the item's title and description,
 * leaving artist, album, genre and comment empty.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590745784_177943817a$18 implements Runnable {
	final Audioplayer_1590745784_177943817a player;
	final AudioItem item;

	Audioplayer_1590745784_177943817a$18(
			final Audioplayer_1590745784_177943817a player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		player.onTrackInfoLoadingFinished();
		// The dialog is prepared here before the fields are filled and applied.
		player.prepareTrackInfoDialog();
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment = "";
		player.infoDescription = item.description;
		player.applyTrackInfo();
		player.trackInfoShowing = true;
		player.showDialog(2);
	}
}
