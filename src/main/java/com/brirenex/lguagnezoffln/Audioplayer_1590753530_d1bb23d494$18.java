/*
 * A Runnable that fills the activity's track fields from the bound item's title and description
 * alone, leaving artist, album, year and comment empty, the same result as a null TrackInfo in the
 * $17 callback, then shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753530_d1bb23d494$18
implements Runnable {
    final Audioplayer_1590753530_d1bb23d494 activity;
    final AudioItem item;

    Audioplayer_1590753530_d1bb23d494$18(Audioplayer_1590753530_d1bb23d494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1590753530_d1bb23d494.access$5300(activity);
        // Unlike the $17 callback, access$5500 runs here before the fields are set and before
        // trackInfoShown.
        Audioplayer_1590753530_d1bb23d494.access$5500(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Audioplayer_1590753530_d1bb23d494.access$5100(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
    }
}
