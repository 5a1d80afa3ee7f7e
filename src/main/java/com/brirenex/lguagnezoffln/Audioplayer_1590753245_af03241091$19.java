/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class
Audioplayer_1590753245_af03241091$19
implements Runnable
{


	final Audioplayer_1590753245_af03241091 owner;

	Audioplayer_1590753245_af03241091$19(Audioplayer_1590753245_af03241091 owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
