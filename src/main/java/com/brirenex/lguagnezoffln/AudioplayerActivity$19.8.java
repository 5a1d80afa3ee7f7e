package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class AudioplayerActivity$19
implements Runnable
{
	final AudioplayerActivity this$0;

	AudioplayerActivity$19
	(AudioplayerActivity audioplayerActivity)
	{
		this$0 = audioplayerActivity;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is closed and a toast is shown in place of dialog 2. No info fields are
		// changed.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
