/*
 * Runnable that fills the track fields without fetched info: it takes the title and description
 * from the item, clears album, artist, year and comment, then shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750080_71d9783734$18 implements Runnable {

	final Audioplayer_1590750080_71d9783734 outer;
	final AudioItem item;
	
	Audioplayer_1590750080_71d9783734$18(Audioplayer_1590750080_71d9783734 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1590750080_71d9783734.access$5300(outer);
    Audioplayer_1590750080_71d9783734.access$5500(outer);
		outer.trackTitle = item.title;
		// These are cleared so that the dialog does not show values left from an earlier track.
		outer.trackAlbum = "";
		outer.trackArtist = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackDescription = item.description;
    Audioplayer_1590750080_71d9783734.access$5100(outer);
		outer.showTrackInfo = true;
    outer.showDialog(2);
	}
}
