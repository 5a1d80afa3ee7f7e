package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590752985_2f3c21e2a2$19 implements Runnable
{
    Audioplayer_1590752985_2f3c21e2a2$19(Audioplayer_1590752985_2f3c21e2a2 outer) {
        this.outer=outer;
    }
    
    @Override
    public final void run() {
        outer.removeDialog(3);
        // Dialog 3 is removed first so it does not stay over the toast.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
    
    final Audioplayer_1590752985_2f3c21e2a2 outer;
}
