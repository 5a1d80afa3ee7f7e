package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$17 implements TrackInfoCallback {

    private final AudioplayerActivity owner;
    private final AudioItem item;

    AudioplayerActivity$17(final AudioplayerActivity owner, final AudioItem item1){
        this.owner = owner;
        this.item = item1;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
        owner.infoTitle = item.title;
        // Without track info, artist, album and year are set to empty strings so no values from an
        // earlier item remain.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // The comment is always cleared; only title and description come from the item.
        owner.infoComment = "";
        owner.infoDescription = item.description;
        AudioplayerActivity.access$5100(owner);
        owner.infoUpdated = true;
        AudioplayerActivity.access$5500(owner);
        // Dialog 2 is shown last, after infoUpdated is set.
        owner.showDialog(2);
    }
}
