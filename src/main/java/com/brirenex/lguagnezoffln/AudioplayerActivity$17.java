/*
 * Fills the activity's track-info fields for one item and opens dialog 2, after removing dialog 3.
 * The title and URL always come from the item. Artist, album and year come from trackInfo, or
 * become empty strings when it is null. trackInfoShown is set before access$5500 and showDialog(2)
 * run.
 */
package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity audioplayerActivity,
            AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.item = audioItem;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The comment is cleared in both branches, so an earlier value never carries over.
        this.activity.trackInfoComment = "";
        this.activity.trackInfoUrl = this.item.path;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        AudioplayerActivity.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
