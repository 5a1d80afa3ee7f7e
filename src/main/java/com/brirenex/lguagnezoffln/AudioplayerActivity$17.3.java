package com.brirenex.lguagnezoffln;

/**
 * Fills the info fields for one item from the looked-up track info, then shows dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity this$0;
    
    final AudioItem val$item;
    
    AudioplayerActivity$17(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.this$0 = audioplayerActivity;
        this.val$item = audioItem;
    }
    
    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
    	// Dialog 3 is removed first so it is gone before dialog 2 appears.
    	this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // A null result still shows the dialog, with blank artist, album and genre.
        if (null != trackInfo) {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoGenre = trackInfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoPath = val$item.path;
        AudioplayerActivity.access$5100(this$0);
        this$0.infoReady = true;
        AudioplayerActivity.access$5500(this$0);
        this$0.showDialog(2);
    }
}
