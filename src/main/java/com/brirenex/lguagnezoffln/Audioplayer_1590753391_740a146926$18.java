/*
 * A runnable that shows the info dialog for one item with no track details: title and path come
 * from the item, and all other info fields are blanked. It then shows dialog 2 after marking it
 * pending, the same sequence the TrackInfoCallback uses when it gets null info.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753391_740a146926$18 implements Runnable
{
    final Audioplayer_1590753391_740a146926 activity;
    final AudioItem item;

    Audioplayer_1590753391_740a146926$18(Audioplayer_1590753391_740a146926 audioplayer1, AudioItem audioitem)
    {
        activity = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1590753391_740a146926.access$5300(activity);
        Audioplayer_1590753391_740a146926.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1590753391_740a146926.access$5100(activity);
        activity.infoDialogPending = true;
        activity.showDialog(2);
    }
}
