/*
 * Fallback that fills only the title and description from the item and leaves the rest blank;
 * unlike the callback, it pauses playback before filling the fields.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590749786_03ebb28b43$18 implements Runnable {
    final Audioplayer_1590749786_03ebb28b43 outer;
  final AudioItem item;
    Audioplayer_1590749786_03ebb28b43$18(Audioplayer_1590749786_03ebb28b43 audioplayer_1590749786_03ebb28b, AudioItem item) {
        this.outer = audioplayer_1590749786_03ebb28b;

        this.item = item;
	}
    @Override
    public final void run() {
		outer.removeDialog(3);

		outer.clearTrackInfo();

		outer.pausePlayback();

		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoLyrics = "";
		outer.infoDescription = item.description;

		outer.showTrackInfo();
		outer.trackInfoPresent = true;

		outer.showDialog(2);
	}
}
