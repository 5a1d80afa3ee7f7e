package com.brirenex.lguagnezoffln;

/**
 * Fills the info fields from the result and opens dialog 2 in place of dialog 3.
 */
final class Audioplayer_1590750248_a148d6ab2e$17 implements TrackInfoCallback {
    final Audioplayer_1590750248_a148d6ab2e outer;
    final AudioItem item;
    Audioplayer_1590750248_a148d6ab2e$17(Audioplayer_1590750248_a148d6ab2e outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        outer.stopInfoProgress();
        // Initialize info here:
        outer.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year blank rather than
        // null.
        if(info != null) {
            outer.artist = info.artist;
            outer.album = info.album;
            outer.year = info.year;
        }else {
            outer.artist = "";
            outer.album = "";
            outer.year = "";
        }
        outer.infoExtra = "";
        outer.infoPath = item.path;
        outer.updateInfoText();
        // Set after updateInfoText and before pausePlayback.
        outer.infoReady = true;
        outer.pausePlayback();
        outer.showDialog(2);
    }
}
