/*
 * Relays a track download's outcome to the player: a result goes to handleTrackResult with the
 * item this listener was built for, and an error only sets the player's errorMessage, for
 * cancelled or failed codes.
 */
package com.brirenex.lguagnezoffln;

final class AudioItemResultListener implements TrackLoader.DownloadListener {
	
		final Audioplayer_1590741064_c502ba63e0 owner;
		final AudioItem item;
		
		AudioItemResultListener(Audioplayer_1590741064_c502ba63e0 owner, AudioItem item) {
			this.owner = owner;
			this.item = item;
		}
		
		@Override
		public final void onResult(TrackResult res) {
			owner.handleTrackResult(item, res);
		}
		
		@Override
		public final void onError(String msg, int errCode) {
			// Only these error codes keep their message
			if(errCode == TrackLoader.ERROR_CANCELLED
			|| errCode == TrackLoader.ERROR_FAILED) {
				owner.errorMessage = msg;
			}
		}
	}
