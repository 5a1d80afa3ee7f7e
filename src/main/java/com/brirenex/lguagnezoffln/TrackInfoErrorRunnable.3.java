package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast saying the track info could not be read.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audioplayer_1590745926_7bab128b3f audioPlayer;

    TrackInfoErrorRunnable(Audioplayer_1590745926_7bab128b3f audioplayer) {
        audioPlayer = audioplayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }
}
