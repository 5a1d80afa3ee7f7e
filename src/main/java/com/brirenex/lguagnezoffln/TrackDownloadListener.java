/*
 * Passes the download outcome for one AudioItem to the player: a result goes to handleTrackResult
 * along with the item, and an error only updates errorMessage.
 */
package com.brirenex.lguagnezoffln;

final class TrackDownloadListener implements TrackLoader.DownloadListener
{		
	final Audioplayer_1590745851_97a9a29f22 audioplayer;
	private final AudioItem item;
	
	
	TrackDownloadListener(Audioplayer_1590745851_97a9a29f22 audioPlayer, AudioItem item)
	{
		audioplayer = audioPlayer;
		this.item = item;
	}
	
	
	
	@Override
	public void onResult(TrackResult res)
	{
		
		audioplayer.handleTrackResult(item, res);
		
	}



	@Override
	public void onError(String errorMsg, int error)
	{
		
		
		// Error codes other than cancelled or failed leave any earlier message in place.
		if (error == TrackLoader.ERROR_CANCELLED || error == TrackLoader.ERROR_FAILED) audioplayer.errorMessage = errorMsg;
		
	}
}
