/*
 * Runnable that opens the outer class's dialog 2 for one item without any track info. It removes
 * dialog 3 first. The item's title and path are filled in, and artist, album, genre and comment
 * are left blank. Unlike the callback variant, access$5500 is called before the fields are filled.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1600866963_85eb4be175$18 implements Runnable
{
    final Audioplayer_1600866963_85eb4be175 outer;
    
    final AudioItem val$item;
    
    Audioplayer_1600866963_85eb4be175$18(final Audioplayer_1600866963_85eb4be175 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1600866963_85eb4be175.access$5300(this.outer);
        Audioplayer_1600866963_85eb4be175.access$5500(this.outer);
        this.outer.dialogTrackName = this.val$item.title;
        this.outer.dialogArtist = "";
        this.outer.dialogAlbum = "";
        this.outer.dialogGenre = "";
        this.outer.dialogComment = "";
        this.outer.dialogTrackPath = this.val$item.path;
        Audioplayer_1600866963_85eb4be175.access$5100(this.outer);
        this.outer.showingTrackDialog = true;
        this.outer.showDialog(2);
    }
}
