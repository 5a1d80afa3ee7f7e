package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

    final AudioPlayerActivity owner;

    TrackInfoErrorRunnable(AudioPlayerActivity owner2) {
        this.owner = owner2;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        Toast.makeText(
                owner,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG
        ).show();
    }
}
