/*
 * Shows the info dialog for one AudioItem using only what the item holds: it closes dialog 3,
 * cancels any pending info request, pauses playback, fills the info fields, then shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

final class ShowTrackInfoRunnable implements Runnable
{	
	final Audioplayer_1590745851_97a9a29f22 audioplayer;
	private final AudioItem item;
	
	
	ShowTrackInfoRunnable(Audioplayer_1590745851_97a9a29f22 audioPlayer, AudioItem item)
	{
		audioplayer = audioPlayer;
		this.item = item;
	}
	
	
	
	
	@Override
	public void run()
	{
		audioplayer.removeDialog(3);

		audioplayer.cancelTrackInfoRequest();
		
		// Playback is paused before the info fields and showingInfo change.
		audioplayer.pausePlayback();
		
		
		audioplayer.infoTitle = item.title;
		
		// No fetched metadata is used, so these fields are cleared rather than left over from an
		// earlier track.
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoYear = "";
		audioplayer.infoComment = "";					
		audioplayer.infoPath = item.path;					
		
		
		audioplayer.La_Info_Visualizza();
		
		audioplayer.showingInfo = true;
		
		audioplayer.showDialog(2);
				
	}
}
