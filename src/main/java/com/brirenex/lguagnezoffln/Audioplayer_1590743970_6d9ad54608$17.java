/*
 * Fills the owning activity's track fields when info arrives for the captured AudioItem, after
 * removing dialog 3 and calling access$5300. Title and path always come from the item. Artist,
 * album and genre come from trackinfo, or are blanked when it is null, and the comment is always
 * cleared. access$5100 runs after the fields are set, and access$5500 after trackInfoShown. Dialog
 * 2 is shown last.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590743970_6d9ad54608$17 implements TrackInfoCallback
{

    final AudioItem val$a;
    final Audioplayer_1590743970_6d9ad54608 this$0;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1590743970_6d9ad54608.access$5300(this$0);
        this$0.trackTitle = val$a.title;
        if (trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackPath = val$a.path;
        Audioplayer_1590743970_6d9ad54608.access$5100(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1590743970_6d9ad54608.access$5500(this$0);
        this$0.showDialog(2);
    }

    Audioplayer_1590743970_6d9ad54608$17(Audioplayer_1590743970_6d9ad54608 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
}
