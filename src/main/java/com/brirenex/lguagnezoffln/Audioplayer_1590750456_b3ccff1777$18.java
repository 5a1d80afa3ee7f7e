/*
 * Swaps dialog 3 for dialog 2 when no track info is used. Title and path come from the item, and
 * artist, album, year and comment are blank. Unlike the info callback, access$5500 runs before
 * these fields are set.
 */
package com.brirenex.lguagnezoffln;

final
class Audioplayer_1590750456_b3ccff1777$18 implements Runnable {
	final Audioplayer_1590750456_b3ccff1777 outer;
	final AudioItem item;
	
	Audioplayer_1590750456_b3ccff1777$18(final Audioplayer_1590750456_b3ccff1777 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);

		Audioplayer_1590750456_b3ccff1777.access$5300(outer);

		Audioplayer_1590750456_b3ccff1777.access$5500(outer);

		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1590750456_b3ccff1777.access$5100(outer);
		outer.showingInfo = true;
		outer.showDialog(2);
	}
}
