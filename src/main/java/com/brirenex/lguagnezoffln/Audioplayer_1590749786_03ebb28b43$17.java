/*
 * Called with a track lookup result: it closes dialog 3, fills the outer activity's info fields
 * from the item and the TrackInfo (blank when track is null), shows them, marks info present,
 * pauses playback and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590749786_03ebb28b43$17 implements TrackInfoCallback {
    final Audioplayer_1590749786_03ebb28b43 outer;
  final AudioItem item;
    Audioplayer_1590749786_03ebb28b43$17(Audioplayer_1590749786_03ebb28b43 audioplayer_1590749786_03ebb28b, AudioItem item) {
        this.outer = audioplayer_1590749786_03ebb28b;

        this.item = item;
	}
    @Override
    public final void onTrackInfo(TrackInfo track) {
		outer.removeDialog(3);

		outer.clearTrackInfo();

		outer.infoTitle = item.title;
		if (track != null) {
			outer.infoArtist = track.artist;
			outer.infoAlbum = track.album;
			outer.infoYear = track.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoLyrics = "";
		outer.infoDescription = item.description;

		outer.showTrackInfo();
		outer.trackInfoPresent = true;

		outer.pausePlayback();

		outer.showDialog(2);
	}
}
