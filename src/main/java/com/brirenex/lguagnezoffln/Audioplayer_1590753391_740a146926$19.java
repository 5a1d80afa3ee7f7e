package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * A runnable for when track info can't be fetched: it closes dialog 3 and shows a long toast
 * instead.
 */
final class Audioplayer_1590753391_740a146926$19 implements Runnable
{
    final Audioplayer_1590753391_740a146926 activity;

    Audioplayer_1590753391_740a146926$19(Audioplayer_1590753391_740a146926 audioplayer1)
    {
        activity = audioplayer1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // No info dialog follows this.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
