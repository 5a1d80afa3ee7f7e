/*
 * Reports a track-info failure by removing dialog 3 and showing a long toast.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a toast saying the track info could not be read.
 */
final class Audioplayer_1590745926_7bab128b3f$19 implements Runnable {

    final Audioplayer_1590745926_7bab128b3f audioPlayer;

    Audioplayer_1590745926_7bab128b3f$19(Audioplayer_1590745926_7bab128b3f audioplayer) {
        audioPlayer = audioplayer;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
