/*
 * Track-info callback for one AudioItem. It removes dialog 3, fills the owner's info fields from
 * the item and the TrackInfo, sets infoReady and shows dialog 2. A null TrackInfo gives empty
 * strings for artist, album and genre rather than nulls.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753824_3e8d03004b$17
		implements TrackInfoCallback {
	final Audioplayer_1590753824_3e8d03004b this$0;
	final AudioItem val$item;

	Audioplayer_1590753824_3e8d03004b$17(Audioplayer_1590753824_3e8d03004b this$0, AudioItem val$item)
	{
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.this$0.removeDialog(3);
		Audioplayer_1590753824_3e8d03004b.access$5300(this.this$0);
		this.this$0.infoTitle = this.val$item.title;

		if (trackInfo != null)
		{
			this.this$0.infoArtist = trackInfo.artist;
			this.this$0.infoAlbum = trackInfo.album;
			this.this$0.infoGenre = trackInfo.genre;
		}
		else
		{
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}

		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		Audioplayer_1590753824_3e8d03004b.access$5100(this.this$0);
		// infoReady is set only after every info field has been filled, and before dialog 2 is
		// shown.
		this.this$0.infoReady = true;
		Audioplayer_1590753824_3e8d03004b.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
