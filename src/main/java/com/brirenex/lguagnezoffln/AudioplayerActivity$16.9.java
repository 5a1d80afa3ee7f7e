package com.brirenex.lguagnezoffln;

/**
 * Listener tied to one activity and one item. The result and this item are handed back to the
 * activity.
 */
final class AudioplayerActivity$16 implements TrackDownloader.DownloadListener
{
    final AudioplayerActivity audioplayer;
    final AudioItem item;
    
    AudioplayerActivity$16(final AudioplayerActivity audioplayer,
        final AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        AudioplayerActivity.access$3300(this.audioplayer, this.item, trackResult);
    }
    
    @Override
    public final void onStatus(String imageUrl, final int progress) {
        // The image URL is kept only for progress values -3 and -1. Other progress values are
        // ignored.
        if (progress == -3 || progress == -1) {
            this.audioplayer.imageUrl = imageUrl;
        }
    }
}
