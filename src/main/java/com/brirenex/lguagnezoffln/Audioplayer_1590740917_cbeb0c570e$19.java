/*
 * Closes dialog 3 and tells the user, in a long toast, that the track info could not be fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590740917_cbeb0c570e$19 implements Runnable {
    final Audioplayer_1590740917_cbeb0c570e activity;

    Audioplayer_1590740917_cbeb0c570e$19(Audioplayer_1590740917_cbeb0c570e audioplayer_1590740917_cbeb0c570e) {
        this.activity = audioplayer_1590740917_cbeb0c570e;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The activity serves as the toast's context, so this runnable must run while the activity
        // is alive and on the UI thread.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
