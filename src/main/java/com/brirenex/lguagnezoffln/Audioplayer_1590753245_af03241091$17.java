/*
 * Handles fetched track info for one audio item by closing dialog 3, filling the owner's info
 * fields from the item and the track info, marking the info ready and showing dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class
Audioplayer_1590753245_af03241091$17
implements TrackInfoCallback
{


	final Audioplayer_1590753245_af03241091 owner;
	final AudioItem item;

	Audioplayer_1590753245_af03241091$17(Audioplayer_1590753245_af03241091 owner, AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo
	(TrackInfo trackInfo)
	{
		owner.removeDialog(3);			
		Audioplayer_1590753245_af03241091.access$5300
		(owner); 
		owner.infoTitle = item.title;
		// With no track info, artist, album and year are blanked so values from an earlier
		// item do not show.
		if (trackInfo != null)
		{
			owner.artist = trackInfo.artist;
			owner.album = trackInfo.album;
			owner.year = trackInfo.year;
		}
		else
		{
			owner.artist = "";
			owner.album = "";
			owner.year = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1590753245_af03241091.access$5100
		(owner); 
		// All info fields are assigned before infoReady is set and dialog 2 is shown, so the
		// dialog reads a complete set.
		owner.infoReady = true;
		Audioplayer_1590753245_af03241091.access$5500
		(owner); 						
		owner.showDialog(2);
	}

}
