/*
 * Fills the outer object's track info fields when info arrives for one AudioItem, after removing
 * dialog 3, then sets showTrackInfo and shows dialog 2. Title and location always come from the
 * item and the comment is always empty; artist, album and genre come from trackInfo, or are empty
 * strings when it is null.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590752985_2f3c21e2a2$17 implements TrackInfoCallback
{
    Audioplayer_1590752985_2f3c21e2a2$17(Audioplayer_1590752985_2f3c21e2a2 outer, AudioItem item) {
        this.outer=outer;
        this.item=item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        outer.removeDialog(3);
        Audioplayer_1590752985_2f3c21e2a2.access$5300(outer);
        outer.infoTitle = item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        }
        else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoLocation = item.path;
        Audioplayer_1590752985_2f3c21e2a2.access$5100(outer);
        outer.showTrackInfo = true;
        Audioplayer_1590752985_2f3c21e2a2.access$5500(outer);
        outer.showDialog(2);
    }
    
    final Audioplayer_1590752985_2f3c21e2a2 outer;
    final AudioItem item;
}
