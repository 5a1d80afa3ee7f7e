package com.brirenex.lguagnezoffln;

/**
 * Same dialog path with no track info. Artist, album, genre and comment stay empty, and title and
 * file name come from the item.
 */
final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity audioplayer;
    final AudioItem item;
    
    AudioplayerActivity$18(final AudioplayerActivity audioplayer,
        final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        AudioplayerActivity.access$5300(this.audioplayer);
        AudioplayerActivity.access$5500(this.audioplayer);
        audioplayer.infoTitle = item.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoFileName = item.fileName;
        AudioplayerActivity.access$5100(this.audioplayer);
        audioplayer.showingInfoDialog = true;
        this.audioplayer.showDialog(2);
    }
}
