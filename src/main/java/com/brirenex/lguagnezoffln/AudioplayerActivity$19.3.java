package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast instead of the info dialog.
 */
final class AudioplayerActivity$19 implements Runnable {
    final AudioplayerActivity this$0;
    
    AudioplayerActivity$19(AudioplayerActivity audioplayerActivity) {
        this.this$0 = audioplayerActivity;
    }
    
    @Override
    public void run() {
    	this$0.removeDialog(3);
        Toast.makeText(this$0,com.brirenex.lguagnezoffln.R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
    }
}
