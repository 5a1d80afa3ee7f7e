/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final AudioplayerActivity audioPlayer;

    TrackInfoErrorRunnable(final AudioplayerActivity audioPlayer) {

        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void run() {

        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
