package com.brirenex.lguagnezoffln;

// Listener for the async track details request.
final class AudioplayerActivity$16 implements TrackLoader.DownloadListener {
	final AudioplayerActivity this$0;
	final AudioItem val$a;


	AudioplayerActivity$16(AudioplayerActivity audioplayerActivity, AudioItem
			audioitem) {
		this$0 = audioplayerActivity;
		val$a = audioitem;
	}

	@Override
	public final void onTrackLoaded(TrackResult result) {
		AudioplayerActivity.access$3300(this$0, val$a, result);
	}

	@Override
	public final void onError(String errorMessage, int errorCode) {
		// Only error codes -3 and -1 keep the message in infoError. Other codes have no effect.
		if (errorCode == -3 || errorCode == -1) {
			this$0.infoError = errorMessage;
		}
	}
}
