/*
 * Closes dialog 3, then shows dialog 2 with the item's title and path and with blank artist,
 * album, genre and comment fields. Unlike the callback that has track info, it calls access$5500
 * before setting these fields.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753968_b5a96e4ab6$18 implements Runnable {
	final Audioplayer_1590753968_b5a96e4ab6 owner;
	final AudioItem item;
	Audioplayer_1590753968_b5a96e4ab6$18(Audioplayer_1590753968_b5a96e4ab6 owner, AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.access$5300(owner);
		owner.access$5500(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		owner.trackComment = "";
		owner.trackPath = item.path;
		owner.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
