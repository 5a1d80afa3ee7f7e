/*
 * Closes dialog 3 and shows a long toast saying the track info could not be retrieved, without
 * opening the info dialog.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590750248_a148d6ab2e$19 implements Runnable {
    final Audioplayer_1590750248_a148d6ab2e outer;
    Audioplayer_1590750248_a148d6ab2e$19(Audioplayer_1590750248_a148d6ab2e outer) {
        this.outer = outer;
    }
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
