/*
 * Track-info callback for one item. It removes dialog 3 and fills the outer player's info fields
 * from the returned TrackInfo, or blanks them when it is null. It always clears the comment and
 * takes the path from the item, then marks the info dialog shown and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750531_57d8bbcd8c$17 implements TrackInfoCallback
{
	final Audioplayer_1590750531_57d8bbcd8c outer;

	final AudioItem item;

	Audioplayer_1590750531_57d8bbcd8c$17(
		final Audioplayer_1590750531_57d8bbcd8c outerInstance,
		final AudioItem item)
	{
		super();
		this.outer = outerInstance;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo)
	{
		this.outer.removeDialog(3);

		Audioplayer_1590750531_57d8bbcd8c.access$5300(this.outer);

		this.outer.infoItemTitle = this.item.title;

		// A null trackInfo still opens the dialog, showing only the item title and path.
		if (trackInfo != null)
		{
			this.outer.infoTitle = trackInfo.title;
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
		}
		else
			{
			this.outer.infoTitle = "";
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			}

		this.outer.infoComment = "";
		this.outer.infoPath = this.item.path;

		Audioplayer_1590750531_57d8bbcd8c.access$5100(this.outer);

		this.outer.trackInfoDialogShown = true;

		Audioplayer_1590750531_57d8bbcd8c.access$5500(this.outer);

		this.outer.showDialog(2);
	}
}
