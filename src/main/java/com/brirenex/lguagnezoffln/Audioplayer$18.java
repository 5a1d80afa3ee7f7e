/*
 * Fills the owner's info fields from the item alone, leaving artist, album, year and genre empty,
 * then shows dialog 2. The fields end up as on the null-info path of the track info callback.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer$18 implements Runnable {

    final Audioplayer owner;
    final AudioItem item;
    
    Audioplayer$18(final Audioplayer owner, final AudioItem item) {
        this.owner = owner; 
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer.access$5300(owner);
        // Unlike that callback, this owner call runs before the fields are set.
        Audioplayer.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoGenre = "";
        owner.infoFileName = item.path;
        Audioplayer.access$5100(owner);
        owner.trackInfoLoaded = true;
        owner.showDialog(2);
    }
}
