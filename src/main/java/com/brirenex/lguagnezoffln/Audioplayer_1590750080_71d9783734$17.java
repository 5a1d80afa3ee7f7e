/*
 * Handles fetched track info: it removes dialog 3, fills the outer object's track fields from the
 * item and the info, sets showTrackInfo and then shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750080_71d9783734$17 implements TrackInfoCallback {

	final Audioplayer_1590750080_71d9783734 outer;
	final AudioItem item;
	
	Audioplayer_1590750080_71d9783734$17(Audioplayer_1590750080_71d9783734 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		outer.removeDialog(3);
		Audioplayer_1590750080_71d9783734.access$5300(outer);
		outer.trackTitle = item.title;
		// A null info clears album, artist and year, so values from a previous track are not
		// shown.
		if (info != null) {
		  outer.trackAlbum = info.album;
		  outer.trackArtist = info.artist;
		  outer.trackYear = info.year;
		} else {
		  outer.trackAlbum = "";
		  outer.trackArtist = "";
		  outer.trackYear = "";
		}
		// The comment is cleared whether or not info arrived; the title and description always
		// come from the item.
		outer.trackComment = "";
		outer.trackDescription = item.description;
		Audioplayer_1590750080_71d9783734.access$5100(outer);
		outer.showTrackInfo = true;
    Audioplayer_1590750080_71d9783734.access$5500(outer);
    outer.showDialog(2);
	}
}
