/*
 * Hands a TrackLoader download result for one audio item to the outer player's handleTrackLoaded.
 * Cancelled or failed errors are stored in the player's lastLoadError, overwriting any earlier
 * one; other error types are dropped.
 */
package com.brirenex.lguagnezoffln;

final class AudioItemLoadListener implements TrackLoader.DownloadListener {
    final Audioplayer_1590753313_a808ea7c8f outer;
    final AudioItem item;

    AudioItemLoadListener(final Audioplayer_1590753313_a808ea7c8f outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackResult result) {
        outer.handleTrackLoaded(item, result);
    }

    @Override
    public final void onError(final String error, final int errorType) {
        // only these error types are remembered
        if ((errorType == TrackLoader.ERROR_CANCELLED) || (errorType == TrackLoader.ERROR_FAILED)) {
            outer.lastLoadError = error;
        }
    }
}
