/*
 * Sends one AudioItem's download outcome back to the player: a result goes to access$3300 with the
 * item, and only a cancelled or failed error stores its message in statusMessage.
 */
package com.brirenex.lguagnezoffln;

final
class Audioplayer_1590750456_b3ccff1777$16 implements TrackLoader.DownloadListener {
	final Audioplayer_1590750456_b3ccff1777 outer;
	final AudioItem item;
	
	Audioplayer_1590750456_b3ccff1777$16(final Audioplayer_1590750456_b3ccff1777 outer, final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(final TrackResult result) {
		Audioplayer_1590750456_b3ccff1777.access$3300(outer, item, result);
	}

	@Override
	public final void onError(final String message,
			final int code) {
		
		if (code == TrackLoader.ERROR_CANCELLED
				|| code == TrackLoader.ERROR_FAILED)
			outer.statusMessage = message;
	}
}
