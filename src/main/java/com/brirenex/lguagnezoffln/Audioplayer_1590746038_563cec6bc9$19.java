/*
 * Runnable that removes dialog 3 and shows a long Toast with the unable_to_get_track_info string,
 * opening no other dialog.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590746038_563cec6bc9$19 implements Runnable
{
    final Audioplayer_1590746038_563cec6bc9 activity;

    Audioplayer_1590746038_563cec6bc9$19(Audioplayer_1590746038_563cec6bc9 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
