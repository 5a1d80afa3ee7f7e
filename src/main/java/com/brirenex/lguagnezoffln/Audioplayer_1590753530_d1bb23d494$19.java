/*
 * A Runnable that closes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590753530_d1bb23d494$19
implements Runnable {
    final Audioplayer_1590753530_d1bb23d494 activity;

    Audioplayer_1590753530_d1bb23d494$19(Audioplayer_1590753530_d1bb23d494 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Toast.makeText needs a thread with a Looper, so this Runnable has to run on one, such as
        // the main thread.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
