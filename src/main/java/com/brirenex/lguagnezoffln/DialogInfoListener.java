/*
 * Moves the received details for one audio item into the outer player's info fields, using empty
 * strings for artist, album and genre when none arrive, then marks the info ready, pauses playback
 * and swaps dialog 3 for dialog 2.
 */
package com.brirenex.lguagnezoffln;

// Fills the info dialog with the received track details and shows it.
final class DialogInfoListener implements TrackInfoCallback {
    final Audioplayer_1590753313_a808ea7c8f outer;
    final AudioItem item;

    DialogInfoListener(final Audioplayer_1590753313_a808ea7c8f outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.cancelInfoRequest();
        outer.infoName = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.path;
        // Runs only after every field, comment and location included, is set, so it sees this
        // item's values.
        outer.updateInfoFields();
        outer.infoReady = true;
        outer.pausePlayback();
        outer.showDialog(2);
    }
}
