/*
 * Fills the activity's track-info fields once a lookup answers: dialog 3 is removed, title and
 * path come from the AudioItem, artist, album and year from the TrackInfo or blank when it is
 * null, and the comment is always blank. infoReady is set and dialog 2 shown only after every
 * field is assigned.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590746038_563cec6bc9$17 implements TrackInfoCallback
{
    final Audioplayer_1590746038_563cec6bc9 activity;
    final AudioItem item;

    Audioplayer_1590746038_563cec6bc9$17(Audioplayer_1590746038_563cec6bc9 activity, AudioItem item)
    {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1590746038_563cec6bc9.access$5300(activity);
        activity.infoTitle = item.title;
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1590746038_563cec6bc9.access$5100(activity);
        activity.infoReady = true;
        Audioplayer_1590746038_563cec6bc9.access$5500(activity);
        activity.showDialog(2);
    }
}
