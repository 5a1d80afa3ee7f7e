/*
 * Download listener bound to one player and item: a result goes to handleTrackResult, while an
 * error records its message only for the cancelled or failed codes.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590745784_177943817a$16 implements TrackLoader.DownloadListener {
	final Audioplayer_1590745784_177943817a player;
	final AudioItem item;

	Audioplayer_1590745784_177943817a$16(
			final Audioplayer_1590745784_177943817a player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		player.handleTrackResult(item, trackResult);
	}

	@Override
	public final void onError(String message, int code) {
		// Other error codes leave trackErrorMessage unchanged.
		if ((code == TrackLoader.ERROR_CANCELLED) || (code == TrackLoader.ERROR_FAILED)) {
			player.trackErrorMessage = message;
		}
	}
}
