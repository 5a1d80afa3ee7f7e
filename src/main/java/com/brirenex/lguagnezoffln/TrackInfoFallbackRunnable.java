/*
 * Copies one audio item's title and path into the outer activity's track-info fields, clears
 * artist, album, year and comment, then removes dialog 3 and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoFallbackRunnable implements Runnable {
	private final AudioItem item;
	private final Audioplayer_1590750147_f1c4102e12 outer;
	
	TrackInfoFallbackRunnable(Audioplayer_1590750147_f1c4102e12 o, AudioItem audioItem) {
		outer = o;
        item = audioItem;
    }

    @Override
    public void run() {
		outer.removeDialog(3);
		
		outer.finishTrackInfoRequest();
		// The dialog is prepared here, before the fields are filled, unlike
		// TrackInfoResultCallback.
		outer.prepareTrackInfoDialog();
		
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoComment = "";
		outer.trackInfoPath = item.path;

		// show info for this track
		outer.updateTrackInfo();
		
		outer.trackInfoShowing = true;
		outer.showDialog(2);
	}
}
