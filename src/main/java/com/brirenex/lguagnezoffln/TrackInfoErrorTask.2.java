package com.brirenex.lguagnezoffln;

import android.widget.Toast;

/**
 * Task to be executed when the track info has not been correctly retrieved.
 */
final class TrackInfoErrorTask implements Runnable {

	final AudioPlayerActivity owner;

	TrackInfoErrorTask(AudioPlayerActivity owner) {
		this.owner = owner;
	}

	/**
	 * Removes dialog 3 and shows a long toast. The owner's info fields are left unchanged.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast toast = Toast.makeText(owner, 
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG);
		toast.show();
	}

}
