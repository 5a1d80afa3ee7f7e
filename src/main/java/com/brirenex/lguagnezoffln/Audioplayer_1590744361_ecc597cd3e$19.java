/*
 * Runnable that closes dialog 3 and shows a long toast saying the track info could not be got.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590744361_ecc597cd3e$19 implements Runnable {
    final Audioplayer_1590744361_ecc597cd3e this$0;
    Audioplayer_1590744361_ecc597cd3e$19(Audioplayer_1590744361_ecc597cd3e this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // The outer object serves as the Context for the toast.
        Toast.makeText(this$0, R.string.unable_to_get_track_info,
            Toast.LENGTH_LONG).show();
    }
}
