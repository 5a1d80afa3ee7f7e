/*
 * Receives track info for one item, closes dialog 3, fills the owner's info fields and then shows
 * dialog 2. Title and file name always come from the item, and genre is always cleared.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer$17 implements TrackInfoCallback {

    final Audioplayer owner;
    final AudioItem item;
    
    Audioplayer$17(final Audioplayer owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audioplayer.access$5300(owner);
        owner.infoTitle = item.title;
        // A null result does not abort the dialog: artist, album and year become empty strings
        // instead.
        if(trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoGenre = "";
        owner.infoFileName = item.path;
        Audioplayer.access$5100(owner);
        // The loaded flag is set only after every info field has been filled, just before dialog 2
        // is shown.
        owner.trackInfoLoaded = true;
        Audioplayer.access$5500(owner);
        owner.showDialog(2);
    }
}
