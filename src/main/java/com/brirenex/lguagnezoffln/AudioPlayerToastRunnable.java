/*
 * Removes the player's dialog 3 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class AudioPlayerToastRunnable implements Runnable {

    private final AudioPlayer audioPlayer;

    AudioPlayerToastRunnable(AudioPlayer paramAudioPlayer) {
       this.audioPlayer = paramAudioPlayer;
    }

    @Override
    public final void run() {
       this.audioPlayer.removeDialog(3);
       // The player serves as the toast's Context.
       Toast.makeText(this.audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
