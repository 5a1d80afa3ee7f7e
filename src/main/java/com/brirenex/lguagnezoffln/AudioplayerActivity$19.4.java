package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Closes the progress dialog and reports that the track info could not be obtained.
 */
final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity owner;

    AudioplayerActivity$19(AudioplayerActivity owner) {
        this.owner = owner;
    }


    @Override
    public final void run() {
        // Dialog 3 is discarded rather than hidden, so its next showing builds it again.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
