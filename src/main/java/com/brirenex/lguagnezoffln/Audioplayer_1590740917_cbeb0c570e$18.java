/*
 * Falls back to showing a track without any track info: it closes dialog 3, stops the pending
 * request and pauses playback. It then sets only the title and path from the item, blanks the
 * other fields, refreshes the view and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590740917_cbeb0c570e$18 implements Runnable {
    final Audioplayer_1590740917_cbeb0c570e activity;
    final AudioItem item;

    Audioplayer_1590740917_cbeb0c570e$18(Audioplayer_1590740917_cbeb0c570e audioplayer_1590740917_cbeb0c570e, AudioItem audioItem) {
        this.activity = audioplayer_1590740917_cbeb0c570e;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        // Here pausePlayback runs before the track fields are set, unlike the track-info path.
        this.activity.pausePlayback();
        this.activity.trackTitle = this.item.title;
        // All the info fields are blanked, so nothing from an earlier track stays in the dialog.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        this.activity.updateTrackInfo();
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
