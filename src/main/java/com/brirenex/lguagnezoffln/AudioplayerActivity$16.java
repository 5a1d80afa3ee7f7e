/*
 * Passes the result of loading one audio item, with that item, to AudioplayerActivity.access$3300.
 * An error message is kept in trackLoadError only for the cancelled or failed codes.
 */
package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$16 implements TrackLoader.DownloadListener {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity audioplayerActivity,
            AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioplayerActivity.access$3300(this.activity, this.item, trackResult);
    }

    @Override
    public final void onError(String str, int i) {
        // Any other error code leaves trackLoadError as it was.
        if (i == TrackLoader.ERROR_CANCELLED || i == TrackLoader.ERROR_FAILED) {
            this.activity.trackLoadError = str;
        }
    }
}
