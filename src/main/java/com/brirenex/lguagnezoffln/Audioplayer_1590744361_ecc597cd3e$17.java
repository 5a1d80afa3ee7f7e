package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744361_ecc597cd3e$17 implements TrackInfoCallback {
    final Audioplayer_1590744361_ecc597cd3e this$0;
    final AudioItem item;
    Audioplayer_1590744361_ecc597cd3e$17(Audioplayer_1590744361_ecc597cd3e this$0, 
                                         AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the track fields are filled and dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1590744361_ecc597cd3e.access$5300(this$0);
        this$0.trackPath = item.path;
        // With no track info, title, artist and album become empty strings, never null.
        if(trackInfo != null) {
            this$0.trackTitle = trackInfo.title;
            this$0.trackArtist = trackInfo.artist;
            this$0.trackAlbum = trackInfo.album;
        }
        else {
            this$0.trackTitle = "";
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
        }
        // The file is always cleared, and the source always comes from the item, not from
        // trackInfo.
        this$0.trackFile = "";
        this$0.trackSource = item.path;
        Audioplayer_1590744361_ecc597cd3e.access$5100(this$0);
        // Set after access$5100 and before access$5500. In $18, access$5500 runs before the fields
        // are set.
        this$0.trackInfoShown = true;
        Audioplayer_1590744361_ecc597cd3e.access$5500(this$0);
        this$0.showDialog(2);
    }
}
