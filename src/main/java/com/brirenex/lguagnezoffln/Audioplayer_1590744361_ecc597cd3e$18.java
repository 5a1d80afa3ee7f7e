/*
 * Runnable that closes dialog 3 and fills the outer object's track fields from the captured item
 * alone, blanking title, artist, album and file and taking path and source from the item, then
 * marks track info as shown and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744361_ecc597cd3e$18 implements Runnable {
    final Audioplayer_1590744361_ecc597cd3e this$0;
    final AudioItem item;
    Audioplayer_1590744361_ecc597cd3e$18(Audioplayer_1590744361_ecc597cd3e this$0, 
                                         AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Here access$5500 runs before the track fields and trackInfoShown are set.
        Audioplayer_1590744361_ecc597cd3e.access$5300(this$0);
        Audioplayer_1590744361_ecc597cd3e.access$5500(this$0);
        this$0.trackPath = item.path;
        this$0.trackTitle = "";
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackFile = "";
        this$0.trackSource = item.path;
        Audioplayer_1590744361_ecc597cd3e.access$5100(this$0);
        // trackInfoShown is set only after all the track fields are filled.
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
