/*
 * Passes one item's load result to the player, and stores the message only for two error codes.
 */
package com.brirenex.lguagnezoffln;

final class TrackLoadListener implements TrackLoader.DownloadListener {

    final Audioplayer_1590745926_7bab128b3f audioPlayer;
    final AudioItem item;

    TrackLoadListener(Audioplayer_1590745926_7bab128b3f audioplayer, AudioItem audioitem) {
        audioPlayer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackResult result) {
        audioPlayer.handleTrackResult(item, result);
    }

    @Override
    public final void onError(String s, int i) {
        // Only ERROR_CANCELLED and ERROR_FAILED put the message into statusMessage; any other code
        // is ignored.
        if (i != TrackLoader.ERROR_CANCELLED && i != TrackLoader.ERROR_FAILED) {
            return;
        } else {
            audioPlayer.statusMessage = s;
            return;
        }
    }
}
