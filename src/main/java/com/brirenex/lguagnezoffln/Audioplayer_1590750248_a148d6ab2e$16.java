/*
 * Receives the download outcome for one AudioItem. A result is passed with that item to the outer
 * onTrackLoaded, and an error only updates lastErrorMessage.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750248_a148d6ab2e$16 implements TrackLoader.DownloadListener {
    final Audioplayer_1590750248_a148d6ab2e outer;
    final AudioItem item;
    Audioplayer_1590750248_a148d6ab2e$16(Audioplayer_1590750248_a148d6ab2e outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }
    @Override
    public final void onResult(TrackResult trackResult) {
        outer.onTrackLoaded(item, trackResult);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only these error codes keep their message
        if(errorCode == TrackLoader.ERROR_CANCELLED || errorCode == TrackLoader.ERROR_FAILED) {
            // Other error codes leave the previous message in place.
            outer.lastErrorMessage = error;
        }
    }
}
