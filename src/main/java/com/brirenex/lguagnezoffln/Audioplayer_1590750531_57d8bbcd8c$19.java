/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info message as a long toast,
 * using the outer instance as context.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590750531_57d8bbcd8c$19 implements Runnable
{
	final Audioplayer_1590750531_57d8bbcd8c outer;

	Audioplayer_1590750531_57d8bbcd8c$19(
		final Audioplayer_1590750531_57d8bbcd8c outerInstance)
	{
		super();
		this.outer = outerInstance;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);

		Toast.makeText(this.outer,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}
}
