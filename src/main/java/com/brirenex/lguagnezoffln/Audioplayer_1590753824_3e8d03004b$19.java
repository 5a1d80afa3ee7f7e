/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the owner as the context.
 */
package com.brirenex.lguagnezoffln;

import android.widget.Toast;

final class Audioplayer_1590753824_3e8d03004b$19
		implements Runnable {
	final Audioplayer_1590753824_3e8d03004b this$0;

	Audioplayer_1590753824_3e8d03004b$19(Audioplayer_1590753824_3e8d03004b this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public final void run()
	{
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
