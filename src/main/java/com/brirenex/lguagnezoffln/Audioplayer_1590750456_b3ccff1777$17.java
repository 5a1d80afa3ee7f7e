/*
 * Swaps dialog 3 for dialog 2 and fills the player's info fields for one item first. Title and
 * path always come from the item; artist, album and year come from info, or are blank when info is
 * null.
 */
package com.brirenex.lguagnezoffln;

final
class Audioplayer_1590750456_b3ccff1777$17 implements TrackInfoCallback {
	final Audioplayer_1590750456_b3ccff1777 outer;
	final AudioItem item;
	
	Audioplayer_1590750456_b3ccff1777$17(final Audioplayer_1590750456_b3ccff1777 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		outer.removeDialog(3);

		Audioplayer_1590750456_b3ccff1777.access$5300(outer);

		outer.infoTitle = item.title;
		if (info != null) {
			outer.infoArtist = info.artist;
			outer.infoAlbum = info.album;
			outer.infoYear = info.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1590750456_b3ccff1777.access$5100(outer);
		outer.showingInfo = true;

		Audioplayer_1590750456_b3ccff1777.access$5500(outer);

		outer.showDialog(2);
	}
}
