/*
 * Shows the info dialog for one audio item when no track info is available: closes dialog 3, fills
 * title and description from the item, blanks artist, album, year and comment, then marks the info
 * ready and shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class
Audioplayer_1590753245_af03241091$18
implements Runnable
{


	final Audioplayer_1590753245_af03241091 owner;
	final AudioItem item;

	Audioplayer_1590753245_af03241091$18(Audioplayer_1590753245_af03241091 owner, AudioItem item)
	{
		super();
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);			
		Audioplayer_1590753245_af03241091.access$5300
		(owner); 
		// Unlike the track-info callback, this accessor runs here before the fields are filled,
		// not after.
		Audioplayer_1590753245_af03241091.access$5500
		(owner); 
		owner.infoTitle = item.title;
		owner.artist = "";
		owner.album = "";
		owner.year = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1590753245_af03241091.access$5100
		(owner); 
		owner.infoReady = true;
		owner.showDialog(2);
	}

}
