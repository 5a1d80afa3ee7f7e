/*
 * Track-info callback for one AudioItem. It closes dialog 3, fills the outer object's info fields
 * from the item and the returned TrackInfo, marks infoReady and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753666_0bfe65c1fc$17 implements TrackInfoCallback
{
    final Audioplayer_1590753666_0bfe65c1fc outer;
    final AudioItem item;

    Audioplayer_1590753666_0bfe65c1fc$17(Audioplayer_1590753666_0bfe65c1fc this$0, AudioItem val$item)
    {
        outer = this$0;
        item = val$item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Audioplayer_1590753666_0bfe65c1fc.access$5300(outer);
        outer.infoTitle = item.title;
        // A null trackInfo leaves artist, album and genre empty rather than null.
        if (trackInfo != null)
        {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.genre = trackInfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.genre = "";
        }
        // infoDetails is cleared on every call. access$5100 runs after all the info fields are
        // assigned, and infoReady is set before access$5500 and showDialog(2).
        outer.infoDetails = "";
        outer.infoDescription = item.description;
        Audioplayer_1590753666_0bfe65c1fc.access$5100(outer);
        outer.infoReady = true;
        Audioplayer_1590753666_0bfe65c1fc.access$5500(outer);
        outer.showDialog(2);
    }
}
