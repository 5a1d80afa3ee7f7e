/*
 * Callback that opens the outer class's dialog 2 once track info arrives, after removing dialog 3.
 * The dialog fields get the item's title and path, plus artist, album and genre from the info, or
 * empty strings when the info is null. The comment is always cleared. access$5500 runs only after
 * the fields and showingTrackDialog are set.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1600866963_85eb4be175$17 implements TrackInfoCallback
{
    final Audioplayer_1600866963_85eb4be175 outer;
    
    final AudioItem val$item;
    
    Audioplayer_1600866963_85eb4be175$17(final Audioplayer_1600866963_85eb4be175 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1600866963_85eb4be175.access$5300(this.outer);
        this.outer.dialogTrackName = this.val$item.title;
        if (trackInfo != null) {
            this.outer.dialogArtist = trackInfo.artist;
            this.outer.dialogAlbum = trackInfo.album;
            this.outer.dialogGenre = trackInfo.genre;
        }
        else {
            this.outer.dialogArtist = "";
            this.outer.dialogAlbum = "";
            this.outer.dialogGenre = "";
        }
        this.outer.dialogComment = "";
        this.outer.dialogTrackPath = this.val$item.path;
        Audioplayer_1600866963_85eb4be175.access$5100(this.outer);
        this.outer.showingTrackDialog = true;
        Audioplayer_1600866963_85eb4be175.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
