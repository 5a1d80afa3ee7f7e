/*
 * Shows the information dialog for one item without track metadata: dialog 3 is removed, title and
 * description come from the item, artist, album, genre and comment are set to empty strings, and
 * dialog 2 is shown.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744105_677ad7568c$18 implements Runnable {
	final Audioplayer_1590744105_677ad7568c owner;
	final AudioItem item;

	Audioplayer_1590744105_677ad7568c$18(Audioplayer_1590744105_677ad7568c activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		Audioplayer_1590744105_677ad7568c.access$5300(this.owner);
		Audioplayer_1590744105_677ad7568c.access$5500(this.owner);
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1590744105_677ad7568c.access$5100(this.owner);
		this.owner.infoDialogShown = true;
		this.owner.showDialog(2);
	}
}
