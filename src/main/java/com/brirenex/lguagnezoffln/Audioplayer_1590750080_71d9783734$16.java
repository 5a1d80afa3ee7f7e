/*
 * Receives a download outcome for one AudioItem: results are passed to the outer object together
 * with the item, while errors only record their message.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750080_71d9783734$16 implements TrackLoader.DownloadListener {

	final Audioplayer_1590750080_71d9783734 outer;
	final AudioItem item;
	
	Audioplayer_1590750080_71d9783734$16(Audioplayer_1590750080_71d9783734 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		Audioplayer_1590750080_71d9783734.access$3300(outer, item, result);
	}

	@Override
	public final void onError(String message, int reason) {
		// Only error codes -3 and -1 keep their message
		if (reason == TrackLoader.ERROR_CANCELLED ||
				reason == TrackLoader.ERROR_FAILED) {
			// Messages for any other reason code are dropped, and errorMessage stays unchanged.
			outer.errorMessage = message;
		}
	}

}
