/*
 * Relays a track download's outcome back to the owning player for one captured audio item: results
 * go to an owner accessor together with that item, while errors only update the owner's last load
 * error text.
 */
package com.brirenex.lguagnezoffln;

final class
Audioplayer_1590753245_af03241091$16
implements TrackLoader.DownloadListener
{


	final Audioplayer_1590753245_af03241091 owner;
	final AudioItem item;

	Audioplayer_1590753245_af03241091$16(Audioplayer_1590753245_af03241091 owner, AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult
	(TrackResult trackResult)
	{
		Audioplayer_1590753245_af03241091.access$3300
		(owner, item, trackResult);
	}
	
	@Override
	public final void onError
	(String message, int code)
	{
		// Only codes -3 and -1 record the message; all other values are ignored.
		if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED)
		{
			// Any other error code leaves lastLoadError as it was, so an earlier message stays.
			owner.lastLoadError = message;
		}
	}

}
