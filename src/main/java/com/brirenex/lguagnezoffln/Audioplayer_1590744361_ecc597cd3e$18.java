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
        // Here access$5500 runs before the buffering fields and requestedBuffering are set.
        Audioplayer_1590744361_ecc597cd3e.access$5300(this$0);
        Audioplayer_1590744361_ecc597cd3e.access$5500(this$0);
        this$0.trackIdBeingPlayedBuffering = item.path;
        this$0.trackTitleBeingPlayedBuffering = "";
        this$0.trackArtistBeingPlayedBuffering = "";
        this$0.trackAlbumBeingPlayedBuffering = "";
        this$0.trackFileBeingPlayedBuffering = "";
        this$0.trackCoverUrlBeingPlayedBuffering = item.path;
        Audioplayer_1590744361_ecc597cd3e.access$5100(this$0);
        this$0.requestedBuffering = true;
        this$0.showDialog(2);
    }
}
