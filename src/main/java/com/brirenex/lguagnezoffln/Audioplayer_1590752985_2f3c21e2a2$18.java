/*
 * Shows dialog 2 for one AudioItem when no track info is available: after removing dialog 3 it
 * takes the title and location from the item, blanks artist, album, genre and comment, and sets
 * showTrackInfo.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590752985_2f3c21e2a2$18 implements Runnable
{
    Audioplayer_1590752985_2f3c21e2a2$18(Audioplayer_1590752985_2f3c21e2a2 outer, AudioItem item) {
        this.outer=outer;
        this.item=item;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1590752985_2f3c21e2a2.access$5300(outer);
        Audioplayer_1590752985_2f3c21e2a2.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.path;
        Audioplayer_1590752985_2f3c21e2a2.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
    
    final Audioplayer_1590752985_2f3c21e2a2 outer;
    final AudioItem item;
}
