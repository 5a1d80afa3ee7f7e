/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast; no track-info
 * fields are changed.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity activity;

    AudioplayerActivity$19(AudioplayerActivity audioplayerActivity) {
        this.activity = audioplayerActivity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dialog 2 is not shown on this path.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
