package com.brirenex.lguagnezoffln;

/**
 * Download listener bound to one activity and the item it was created for.
 */
final class AudioplayerActivity$16 implements TrackLoader.DownloadListener {
    final AudioplayerActivity this$0;
    
    final AudioItem val$item;
    
    AudioplayerActivity$16(AudioplayerActivity audioplayerActivity, AudioItem audioItem) {
        this.this$0 = audioplayerActivity;
        this.val$item = audioItem;
    }
    
    @Override
    public void onLoaded(TrackResult trackResult) {
        AudioplayerActivity.access$3300(this$0, val$item, trackResult);
    }
    
    @Override
    public void onStatus(String trackName, int totalFiles) {
        // Only totals of -3 and -1 update statusMessage; any other value is ignored.
        if (totalFiles == -3) {
            this$0.statusMessage = trackName;
        } else {
            if (totalFiles == -1) {
                this$0.statusMessage = trackName;
            }
        }
    }
}
