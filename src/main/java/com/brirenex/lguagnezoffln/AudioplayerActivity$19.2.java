package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
    final AudioplayerActivity activity;

    AudioplayerActivity$19(final AudioplayerActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        // Dialog 3 is removed before the toast is shown. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
