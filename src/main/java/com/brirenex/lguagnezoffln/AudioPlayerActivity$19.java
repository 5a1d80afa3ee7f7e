/*
 * Runnable that removes the activity's dialog 3, then shows a long toast saying track info could
 * not be obtained.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class AudioPlayerActivity$19 implements Runnable
{

    AudioPlayerActivity$19(AudioPlayerActivity this$0) {
        audioPlayer = this$0;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    /**
     * Activity that owns the dialog and serves as the toast's context.
     */
    final AudioPlayerActivity audioPlayer;
}
