package com.brirenex.lguagnezoffln;

/**
 * Passes a downloaded track result to the activity and keeps the URL of a download
 * that failed with error code -1 or -3.
 */
final class AudioplayerActivity$16 implements TrackLoader.DownloadListener {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final void onResult(TrackResult trackResult) {
        AudioplayerActivity.handleTrackResult(owner, item, trackResult);
    }

    @Override
    public final void onError(String url, int error) {
        // Only codes -1 and -3 record the URL. Other codes leave failedTrackUrl as it was.
        if (error == -3 || error == -1) {
            owner.failedTrackUrl = url;
        }
    }
}
