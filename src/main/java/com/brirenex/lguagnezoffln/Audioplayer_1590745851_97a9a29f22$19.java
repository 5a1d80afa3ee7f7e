/*
 * Runs when track info cannot be fetched: it removes the dialog with id 3 and shows a long toast,
 * using the screen as the Context.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * This must run on the UI thread, since it removes a dialog and shows a Toast.
 */
final class Audioplayer_1590745851_97a9a29f22$19 implements Runnable
{
	final Audioplayer_1590745851_97a9a29f22 audioplayer;

		
	
	Audioplayer_1590745851_97a9a29f22$19(Audioplayer_1590745851_97a9a29f22 audioPlayer)
	{
		audioplayer = audioPlayer;
		
	}
	
	@Override
	public void run()
	{
		audioplayer.removeDialog(3);
				
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
