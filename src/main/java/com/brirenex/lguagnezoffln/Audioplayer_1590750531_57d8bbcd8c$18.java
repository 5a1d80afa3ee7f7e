/*
 * Runnable that shows the track-info dialog for one item without any track tags. It removes dialog
 * 3 and fills the outer info fields with the item's title and path and empty tag strings. It then
 * flags the dialog as shown and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750531_57d8bbcd8c$18 implements Runnable
{
	final Audioplayer_1590750531_57d8bbcd8c outer;
	final AudioItem item;

	Audioplayer_1590750531_57d8bbcd8c$18(
		final Audioplayer_1590750531_57d8bbcd8c outerInstance,
		final AudioItem item)
	{
		super();
		this.outer = outerInstance;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);

		Audioplayer_1590750531_57d8bbcd8c.access$5300(this.outer);

		Audioplayer_1590750531_57d8bbcd8c.access$5500(this.outer);

		this.outer.infoItemTitle = this.item.title;
		this.outer.infoTitle = "";
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoComment = "";
		this.outer.infoPath = this.item.path;

		Audioplayer_1590750531_57d8bbcd8c.access$5100(this.outer);

		this.outer.trackInfoDialogShown = true;

		this.outer.showDialog(2);
	}
}
