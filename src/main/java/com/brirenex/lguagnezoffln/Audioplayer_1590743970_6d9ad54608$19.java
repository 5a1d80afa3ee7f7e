/*
 * Removes dialog 3 from the owning activity and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590743970_6d9ad54608$19 implements Runnable
{

    final Audioplayer_1590743970_6d9ad54608 this$0;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1590743970_6d9ad54608$19(Audioplayer_1590743970_6d9ad54608 activity)
    {
        this$0 = activity;
    }
}
