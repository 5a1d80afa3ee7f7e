package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {

    private final AudioplayerActivity owner;

    AudioplayerActivity$19(final AudioplayerActivity owner){
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Removes dialog 3 and shows a long toast saying track info is unavailable.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
