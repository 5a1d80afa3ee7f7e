/*
 * Shows the track dialog for the captured AudioItem without fetched details. It removes dialog 3,
 * calls access$5300 and access$5500, sets the title and path from the item, and blanks artist,
 * album, genre and comment. It then calls access$5100, marks trackInfoShown and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590743970_6d9ad54608$18
    implements Runnable
{

    final AudioItem val$a;
    final Audioplayer_1590743970_6d9ad54608 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1590743970_6d9ad54608.access$5300(this$0);
        // access$5500 runs here before the fields are filled, whereas $17 calls it last, after
        // trackInfoShown is set.
        Audioplayer_1590743970_6d9ad54608.access$5500(this$0);
        this$0.trackTitle = val$a.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackPath = val$a.path;
        Audioplayer_1590743970_6d9ad54608.access$5100(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }

    Audioplayer_1590743970_6d9ad54608$18(Audioplayer_1590743970_6d9ad54608 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
}
