package com.brirenex.lguagnezoffln;

/**
 * Listener for the track download results and status updates.
 */
final class TrackDownloadListener implements TrackDownloader.DownloadListener {
	
	final AudioPlayerActivity owner;
	final AudioItem item;
	
	TrackDownloadListener(AudioPlayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackResult result) {
		owner.onTrackResult(item, result);				
	}
   
	/**
	 * Only task statuses -3 and -1 update the owner's progress text. Every other status is
	 * dropped.
	 */
	@Override
	public final void onStatus(final String progressText, final int taskStatus) {
		switch (taskStatus) {
			case -3:
			case -1:
				owner.progressText = progressText; 
				break;
			default: // Ignore all other states.
				break;
		}
	}
      
}
