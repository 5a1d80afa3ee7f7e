package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Failure path. Dialog 3 is removed and a long toast is shown instead of the info dialog.
 */
final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity audioplayer;
    
    AudioplayerActivity$19(final AudioplayerActivity audioplayer) {
        this.audioplayer = audioplayer;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
