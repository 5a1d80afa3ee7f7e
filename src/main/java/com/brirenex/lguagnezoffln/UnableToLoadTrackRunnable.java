/*
 * Removes dialog 3 from the outer player and shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class UnableToLoadTrackRunnable implements Runnable {
    final Audioplayer_1590753313_a808ea7c8f outer;

    UnableToLoadTrackRunnable(final Audioplayer_1590753313_a808ea7c8f outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
