/*
 * A track-info callback that closes dialog 3 and fills the activity's info fields from the item
 * and the returned TrackInfo. It then marks the info dialog pending and shows dialog 2, so the
 * activity's fields must be complete before showDialog runs.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753391_740a146926$17 implements TrackInfoCallback
{
    final Audioplayer_1590753391_740a146926 activity;
    final AudioItem item;

    Audioplayer_1590753391_740a146926$17(Audioplayer_1590753391_740a146926 audioplayer1, AudioItem audioitem)
    {
        activity = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1590753391_740a146926.access$5300(activity);
        activity.infoTitle = item.title;
        // With no TrackInfo, artist, album and genre become empty strings, so the dialog still
        // shows the item's title and path.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
        }
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1590753391_740a146926.access$5100(activity);
        activity.infoDialogPending = true;
        Audioplayer_1590753391_740a146926.access$5500(activity);
        activity.showDialog(2);
    }
}
