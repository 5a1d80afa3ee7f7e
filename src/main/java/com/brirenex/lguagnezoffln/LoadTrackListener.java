/*
 * Relays a track load's outcome to the player activity: results go to onTrackResult paired with
 * the requested item, and errors of two kinds only store their message.
 */
package com.brirenex.lguagnezoffln;

final class LoadTrackListener implements TrackLoader.DownloadListener {

    final AudioPlayerActivity owner;
    final AudioItem item;

    LoadTrackListener(AudioPlayerActivity owner2, AudioItem item) {
        this.owner = owner2;
        this.item = item;
    }

    @Override
    public void onResult(TrackResult result) {
        owner.onTrackResult(item, result);
    }

    @Override
    public void onError(String message, int code) {
        // Only status codes -3 and -1 record the message on the owner.
        if(code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
            // Any other error code is dropped and leaves the owner unchanged.
            owner.lastLoadError = message;
        }
    }
}
