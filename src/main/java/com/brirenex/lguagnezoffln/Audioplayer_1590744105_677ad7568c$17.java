/*
 * Fills the owner's track information fields for one item and opens its information dialog once
 * track info arrives: dialog 3 is removed, artist, album and genre come from the result or become
 * empty strings when it is null, and title and description come from the item before dialog 2 is
 * shown.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744105_677ad7568c$17 implements TrackInfoCallback {
	final Audioplayer_1590744105_677ad7568c owner;
	final AudioItem item;

	Audioplayer_1590744105_677ad7568c$17(Audioplayer_1590744105_677ad7568c activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		this.owner.removeDialog(3);
		Audioplayer_1590744105_677ad7568c.access$5300(this.owner);
		this.owner.infoTitle = this.item.title;

		if (result != null)
		{
			this.owner.infoArtist = result.artist;
			this.owner.infoAlbum = result.album;
			this.owner.infoGenre = result.genre;
		}
		else
		{
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}

		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1590744105_677ad7568c.access$5100(this.owner);
		this.owner.infoDialogShown = true;
		Audioplayer_1590744105_677ad7568c.access$5500(this.owner);
		this.owner.showDialog(2);
	}
}
