package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that track info could not be fetched.
 */
final class AudioPlayerActivity$19 implements Runnable
{

    AudioPlayerActivity$19(AudioPlayerActivity this$0) {
        audioPlayer = this$0;
    }

    @Override
    public final void run()
    {
        audioPlayer.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(audioPlayer, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioPlayerActivity audioPlayer;
}
