/*
 * Handles the answer to a track-info request for one audio item: it closes dialog 3, stops the
 * request, and fills the activity's track fields from the item and the returned info. It then
 * refreshes the view, marks the info as shown, pauses playback and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590740917_cbeb0c570e$17 implements TrackInfoCallback {
    final Audioplayer_1590740917_cbeb0c570e activity;
    final AudioItem item;

    Audioplayer_1590740917_cbeb0c570e$17(Audioplayer_1590740917_cbeb0c570e audioplayer_1590740917_cbeb0c570e, AudioItem audioItem) {
        this.activity = audioplayer_1590740917_cbeb0c570e;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The request is cancelled once an answer arrives, so a late second answer should not also
        // drive the dialogs.
        this.activity.removeDialog(3);
        this.activity.cancelTrackInfoRequest();
        this.activity.trackTitle = this.item.title;
        // A null answer still opens the dialog, with the item's title and path and blank artist,
        // album and genre.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // Nothing on this path supplies a comment, so it is cleared here rather than left over
        // from an earlier track.
        this.activity.trackComment = "";
        this.activity.trackPath = this.item.path;
        this.activity.updateTrackInfo();
        // trackInfoShown is set only after updateTrackInfo, and pausePlayback runs after that.
        this.activity.trackInfoShown = true;
        this.activity.pausePlayback();
        this.activity.showDialog(2);
    }
}
