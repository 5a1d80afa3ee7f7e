/*
 * Copies a track-info result for one audio item into the outer activity's track-info fields, then
 * removes dialog 3 and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoResultCallback implements TrackInfoCallback {
	private final AudioItem item;
	private final Audioplayer_1590750147_f1c4102e12 outer;
	
    TrackInfoResultCallback(Audioplayer_1590750147_f1c4102e12 o, AudioItem audioItem) {
    	outer = o;
        item = audioItem;
    }
	
	@Override
    public void onTrackInfo(TrackInfo trackInfo) {
		
		outer.removeDialog(3);
		outer.finishTrackInfoRequest();
		
		outer.trackInfoTitle = item.title;
		// A null result leaves artist, album and year as empty strings, the same as
		// TrackInfoFallbackRunnable.
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoComment = "";
		outer.trackInfoPath = item.path;

		// show info for this track
		outer.updateTrackInfo();
		
		outer.trackInfoShowing = true;
		// Here the dialog is prepared only after every field and the showing flag are set.
		outer.prepareTrackInfoDialog();
		
		outer.showDialog(2);
	}
}
