/*
 * Closes dialog 3 and tells the user, in a long toast, that the track info could not be fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {

    final Audioplayer owner;
    
    Audioplayer$19(final Audioplayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The owner is passed as the Context that the toast needs.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
