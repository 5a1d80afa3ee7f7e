package com.brirenex.lguagnezoffln;

final class AudioPlayerActivity$16 implements TrackLoader.DownloadListener {
	final AudioItem item;
	final AudioPlayerActivity player;
	
   	AudioPlayerActivity$16(AudioPlayerActivity player, AudioItem item) {
   		this.player = player;
   		this.item = item;
   	}
   	
	@Override
	public final void onResult(TrackResult result) {
		player.handleTrackResult(item, result);
	}
	
	@Override
	public final void onError(String error, int statusCode) {
		// Only status codes -3 and -1 record the error message; other errors are ignored here.
		if (statusCode == -3 || statusCode == -1) {
			player.lastDownloadError = error; 
		}
	}
}
