package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$16 implements TrackLoader.DownloadListener {

    private final AudioplayerActivity owner;
    private final AudioItem item;

    AudioplayerActivity$16(final AudioplayerActivity owner, final AudioItem item1){
        this.owner = owner;
        this.item = item1;
    }

    @Override
    public final void onTrackLoaded(final TrackResult result) {
        com.brirenex.lguagnezoffln.AudioplayerActivity.access$3300(owner, item, result);
    }

    @Override
    public final void onError(final String s, final int i) {
    	// Only error codes -3 and -1 store the message; any other code is ignored.
    	if (i == -3 || i == -1) {
            owner.errorMessage = s;
        }
    }
}
