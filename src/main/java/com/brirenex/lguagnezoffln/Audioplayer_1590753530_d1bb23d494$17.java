/*
 * A track-info callback that fills the activity's track fields from the bound item's title and
 * description and from the returned TrackInfo, using empty strings when it is null. It then marks
 * trackInfoShown and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753530_d1bb23d494$17
implements TrackInfoCallback {
    final Audioplayer_1590753530_d1bb23d494 activity;
    final AudioItem item;

    Audioplayer_1590753530_d1bb23d494$17(Audioplayer_1590753530_d1bb23d494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audioplayer_1590753530_d1bb23d494.access$5300(activity);
        activity.trackTitle = item.title;
        if (trackInfo != null) {
            activity.trackArtist = trackInfo.artist;
            activity.trackAlbum = trackInfo.album;
            activity.trackYear = trackInfo.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        // The comment field is always cleared, whether or not TrackInfo came back.
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Audioplayer_1590753530_d1bb23d494.access$5100(activity);
        // The flag is set before access$5500 runs, which in the Runnable of the $18 class happens
        // in the opposite order.
        activity.trackInfoShown = true;
        Audioplayer_1590753530_d1bb23d494.access$5500(activity);
        activity.showDialog(2);
    }
}
