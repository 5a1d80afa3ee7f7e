/*
 * Receives the result of a track download for one audio item and passes it to the owner together
 * with that item. Only two error causes store a message on the owner; other errors are ignored.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753968_b5a96e4ab6$16 implements TrackLoader.DownloadListener {
	final Audioplayer_1590753968_b5a96e4ab6 owner;
	final AudioItem item;
	Audioplayer_1590753968_b5a96e4ab6$16(Audioplayer_1590753968_b5a96e4ab6 owner, AudioItem item){
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onResult(TrackResult result) {
		owner.access$3300(owner, item, result);
	}
	
	@Override
	public final void onError(String error, int cause) {
		// only these two error codes keep their message
		if (cause == TrackLoader.ERROR_CANCELLED || cause == TrackLoader.ERROR_FAILED)
			owner.downloadError = error;
	}
}
