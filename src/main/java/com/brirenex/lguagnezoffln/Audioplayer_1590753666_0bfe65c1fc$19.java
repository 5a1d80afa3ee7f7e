/*
 * Runnable that closes dialog 3 on the outer object and shows a long toast with the
 * unable_to_get_track_info string, using the outer object as the Context.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590753666_0bfe65c1fc$19
    implements Runnable
{

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Dialog 3 is removed before the toast appears.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1590753666_0bfe65c1fc this$0;

    Audioplayer_1590753666_0bfe65c1fc$19(Audioplayer_1590753666_0bfe65c1fc outer)
    {
    	this$0 = outer;
    }
}
