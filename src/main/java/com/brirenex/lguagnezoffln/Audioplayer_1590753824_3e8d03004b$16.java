/*
 * Download listener bound to an Audioplayer_1590753824_3e8d03004b owner and one AudioItem. A
 * result is passed, together with that item, to the owner's access$3300. A cancelled or failed
 * error stores its message in the owner's lastLoadError, and every other error code is dropped.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753824_3e8d03004b$16
		implements TrackLoader.DownloadListener {
	final Audioplayer_1590753824_3e8d03004b this$0;
	final AudioItem val$item;

	Audioplayer_1590753824_3e8d03004b$16(Audioplayer_1590753824_3e8d03004b this$0, AudioItem val$item)
	{
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(TrackResult result)
	{
		Audioplayer_1590753824_3e8d03004b.access$3300(this.this$0, this.val$item, result);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only codes -3 and -1 record the message in lastLoadError. Every other code is ignored.
		switch (code)	{
		case TrackLoader.ERROR_CANCELLED:
		case TrackLoader.ERROR_FAILED:
			this.this$0.lastLoadError = message;
			break;
		default:
		}
	}
}
