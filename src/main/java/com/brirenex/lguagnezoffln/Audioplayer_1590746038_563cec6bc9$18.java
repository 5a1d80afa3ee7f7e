/*
 * Runnable that removes dialog 3 and fills the same info fields as the TrackInfo callback, but
 * with artist, album, year and comment always blank, so only the item's title and path carry data;
 * dialog 2 opens last, after infoReady is set.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590746038_563cec6bc9$18 implements Runnable
{
    final Audioplayer_1590746038_563cec6bc9 activity;
    final AudioItem item;

    Audioplayer_1590746038_563cec6bc9$18(Audioplayer_1590746038_563cec6bc9 activity, AudioItem item)
    {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1590746038_563cec6bc9.access$5300(activity);
        Audioplayer_1590746038_563cec6bc9.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1590746038_563cec6bc9.access$5100(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }
}
