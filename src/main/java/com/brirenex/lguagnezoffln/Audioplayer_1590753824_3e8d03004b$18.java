/*
 * Runnable that fills the owner's info fields for one AudioItem with only its title and
 * description, blanking artist, album, genre and comment. It then sets infoReady and shows dialog
 * 2, as the track-info callback does for a null TrackInfo, except that access$5500 runs before the
 * fields are set.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753824_3e8d03004b$18
		implements Runnable {
	final Audioplayer_1590753824_3e8d03004b this$0;
	final AudioItem val$item;

	Audioplayer_1590753824_3e8d03004b$18(Audioplayer_1590753824_3e8d03004b this$0, AudioItem val$item)
	{
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		Audioplayer_1590753824_3e8d03004b.access$5300(this.this$0);
		Audioplayer_1590753824_3e8d03004b.access$5500(this.this$0);
		this.this$0.infoTitle = this.val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;

		Audioplayer_1590753824_3e8d03004b.access$5100(this.this$0);
		this.this$0.infoReady = true;
		this.this$0.showDialog(2);
	}
}
