/*
 * Listens for a track download for one audio item and passes a successful result to the activity's
 * onTrackResult. On error it stores the message on the activity only for the cancelled and failed
 * codes, and it ignores any other code.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590740917_cbeb0c570e$16 implements TrackLoader.DownloadListener {
    final Audioplayer_1590740917_cbeb0c570e activity;
    final AudioItem item;

    Audioplayer_1590740917_cbeb0c570e$16(Audioplayer_1590740917_cbeb0c570e audioplayer_1590740917_cbeb0c570e, AudioItem audioItem) {
        this.activity = audioplayer_1590740917_cbeb0c570e;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        this.activity.onTrackResult(this.item, trackResult);
    }

    @Override
    public final void onError(String error, int code) {
        // Errors with other codes leave the activity's errorMessage as it was.
        if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
            this.activity.errorMessage = error;
        }
    }
}
