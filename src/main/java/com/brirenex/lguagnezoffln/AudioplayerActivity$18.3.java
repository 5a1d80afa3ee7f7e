package com.brirenex.lguagnezoffln;

/**
 * Fallback that shows dialog 2 with only title and path, all other metadata blank.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity this$0;
    
    final AudioItem val$item;
    
    AudioplayerActivity$18(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.this$0 = audioplayerActivity;
        this.val$item = audioItem;
    }
    
    @Override
    public void run() {
    	this$0.removeDialog(3);
        AudioplayerActivity.access$5300(this$0);
        AudioplayerActivity.access$5500(this$0);
        // Same fields as the track-info callback, but none come from track info.
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoPath = val$item.path;
        AudioplayerActivity.access$5100(this$0);
        this$0.infoReady = true;
        this$0.showDialog(2);
    }
}
