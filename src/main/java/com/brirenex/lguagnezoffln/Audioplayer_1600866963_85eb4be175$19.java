/*
 * Runnable that removes the outer class's dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1600866963_85eb4be175$19 implements Runnable
{
    final Audioplayer_1600866963_85eb4be175 outer;
    
    Audioplayer_1600866963_85eb4be175$19(final Audioplayer_1600866963_85eb4be175 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
