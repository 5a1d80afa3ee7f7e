/*
 * Runnable that fills the outer object's info fields for one AudioItem with blank artist, album,
 * genre and details, then marks infoReady and opens dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753666_0bfe65c1fc$18
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1590753666_0bfe65c1fc.access$5300(this$0);
        // Unlike the TrackInfo callback, access$5500 runs here before the fields are assigned
        // rather than after infoReady is set.
        Audioplayer_1590753666_0bfe65c1fc.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.genre = "";
        this$0.infoDetails = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1590753666_0bfe65c1fc.access$5100(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }

    final Audioplayer_1590753666_0bfe65c1fc this$0;
    final AudioItem val$item;

    Audioplayer_1590753666_0bfe65c1fc$18(Audioplayer_1590753666_0bfe65c1fc outer, AudioItem audioitem)
    {
        this$0 = outer;
        val$item = audioitem;
    }
}
