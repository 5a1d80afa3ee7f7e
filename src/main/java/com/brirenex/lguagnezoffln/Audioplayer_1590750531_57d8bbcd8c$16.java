/*
 * Download listener bound to one AudioItem of the outer player. A result is passed with that item
 * to the outer instance through access$3300. Cancelled or failed errors store their message in the
 * outer lastLoadError field.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590750531_57d8bbcd8c$16 implements TrackLoader.DownloadListener
{
	final Audioplayer_1590750531_57d8bbcd8c outer;

	final AudioItem item;

	Audioplayer_1590750531_57d8bbcd8c$16(
		final Audioplayer_1590750531_57d8bbcd8c outerInstance,
		final AudioItem item)
	{
		super();
		this.outer = outerInstance;
		this.item = item;
	}

	@Override
	public final void onResult(final TrackResult result)
	{
		// The item captured at construction travels with every result.
		Audioplayer_1590750531_57d8bbcd8c.access$3300(this.outer,
			this.item, result);
	}

	@Override
	public final void onError(final String message, final int statusCode)
	{
		// Only status codes -3 and -1 record the message. Other codes are ignored here.
		if ((TrackLoader.ERROR_CANCELLED == statusCode) || (TrackLoader.ERROR_FAILED == statusCode))
		{
			this.outer.lastLoadError = message;
		}
	}
}
