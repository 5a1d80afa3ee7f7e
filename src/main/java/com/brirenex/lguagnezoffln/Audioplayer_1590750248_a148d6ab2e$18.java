/*
 * Fallback that opens the track info dialog for one AudioItem when no info was retrieved. It fills
 * the title and path from the item, and sets artist, album, year and extra to empty strings.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750248_a148d6ab2e$18 implements Runnable {
    final Audioplayer_1590750248_a148d6ab2e outer;
    final AudioItem item;
    Audioplayer_1590750248_a148d6ab2e$18(Audioplayer_1590750248_a148d6ab2e outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.stopInfoProgress();
        // Here pausePlayback runs before infoReady is set to true.
        outer.pausePlayback();
        // Initialize info here:
        outer.infoTitle = item.title;
        // Info not retrieved
        outer.artist = "";
        outer.album = "";
        outer.year = "";
        outer.infoExtra = "";
        outer.infoPath = item.path;
        outer.updateInfoText();
        // infoReady becomes true only after the info text is rebuilt and just before the dialog is
        // shown.
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
