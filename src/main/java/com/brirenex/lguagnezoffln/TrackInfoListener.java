/*
 * Receives TrackLoader download callbacks for one audio item: a result goes with that item to the
 * activity's access$3300, and an error only records a message on the activity.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoListener implements TrackLoader.DownloadListener {

    final AudioplayerActivity audioPlayer;
    final AudioItem audioItem;

    TrackInfoListener(final AudioplayerActivity audioPlayer, final AudioItem audioItem) {

        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onResult(final TrackResult trackResult) {

        // The item captured at construction goes alongside the result, tying it to this listener's
        // track.
        AudioplayerActivity.access$3300(audioPlayer, audioItem, trackResult);
    }

    /**
     * No dialog or toast is raised here; the field write below is the only effect.
     */
    @Override
    public final void onError(final String errorMessage, final int code) {

        // Only these error codes keep the error message
        if((code == TrackLoader.ERROR_CANCELLED) ||
           (code == TrackLoader.ERROR_FAILED)) {
            // Any other code leaves lastLoadError unchanged.
            audioPlayer.lastLoadError = errorMessage;
        }
    }
}
