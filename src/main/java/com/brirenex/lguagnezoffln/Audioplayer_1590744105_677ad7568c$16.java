package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744105_677ad7568c$16 implements TrackLoader.DownloadListener {
	final Audioplayer_1590744105_677ad7568c owner;
	final AudioItem item;

	Audioplayer_1590744105_677ad7568c$16(Audioplayer_1590744105_677ad7568c activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult tr)
	{
		Audioplayer_1590744105_677ad7568c.access$3300(this.owner, this.item, tr);
	}

	@Override
	public final void onError(String message, int error)
	{

		// Only errors -3 and -1 record the message on the owner; all other failures are ignored here.
		if ((error == TrackLoader.ERROR_CANCELLED) || (error == TrackLoader.ERROR_FAILED))
		{
			this.owner.lastLoadError = message;
		}
	}
}
