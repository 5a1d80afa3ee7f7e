/*
 * Holds one screen and one item, so that when run later it fills the info fields for the item it
 * was made for.
 */
package com.brirenex.lguagnezoffln;

// Shows the info dialog with the item's own data only, without track details.
final class Audioplayer_1590753313_a808ea7c8f$18 implements Runnable {
    final Audioplayer_1590753313_a808ea7c8f outer;
    final AudioItem item;

    Audioplayer_1590753313_a808ea7c8f$18(final Audioplayer_1590753313_a808ea7c8f outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same as a null result in DialogInfoListener, except playback is paused before the fields
        // are filled.
        outer.removeDialog(3);
        outer.cancelInfoRequest();
        outer.pausePlayback();
        // Only the title and path come from the item; the other four are set to "" so values left
        // from an earlier track do not reach infoFields.
        outer.infoName = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.path;
        outer.updateInfoFields();
        // infoReady is set after the fields are updated and before dialog 2 is shown.
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
