package com.brirenex.lguagnezoffln;

/**
 * Fills the info fields once track info arrives, then replaces dialog 3 with dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback
{
    final AudioplayerActivity audioplayer;
    final AudioItem item;
    
    AudioplayerActivity$17(final AudioplayerActivity audioplayer,
        final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        AudioplayerActivity.access$5300(this.audioplayer);
        audioplayer.infoTitle = item.title;
        // Title and file name always come from the item.
        if (trackInfo != null) {
            audioplayer.infoArtist = trackInfo.artist;
            audioplayer.infoAlbum = trackInfo.album;
            audioplayer.infoGenre = trackInfo.genre;
        }
        else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }
        audioplayer.infoComment = "";
        audioplayer.infoFileName = item.fileName;
        AudioplayerActivity.access$5100(this.audioplayer);
        audioplayer.showingInfoDialog = true;
        AudioplayerActivity.access$5500(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
