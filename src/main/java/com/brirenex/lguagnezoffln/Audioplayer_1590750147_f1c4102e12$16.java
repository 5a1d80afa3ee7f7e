/*
 * Download listener bound to one AudioItem and one f1c4102e12 player. An error with the cancelled
 * or failed code stores its message in the player's lastLoadError. A result goes to
 * handleTrackResult together with the bound item.
 */
package com.brirenex.lguagnezoffln;

/**
 * Listener that hands the result for an audio item back to the player.
 */
final class Audioplayer_1590750147_f1c4102e12$16 implements TrackLoader.DownloadListener {
	
	private final AudioItem item;
	private final Audioplayer_1590750147_f1c4102e12 outer;
	
    Audioplayer_1590750147_f1c4102e12$16(Audioplayer_1590750147_f1c4102e12 o, AudioItem audioItem) {
    	outer = o;
        item = audioItem;
    }
    
    /**
     * Called when a status is reported for the track.<br/>
     * @param message Message reported with the status.
     * @param code Reported status; for -3 and -1 the message is kept by the player.
     */
    @Override
    public void onError(String message, int code) {
		// Any other code is dropped. Each qualifying call overwrites lastLoadError, so only the
		// latest message is kept.
		if ((code == TrackLoader.ERROR_CANCELLED)
				|| (code == TrackLoader.ERROR_FAILED)) {
            outer.lastLoadError = message;
        }
    }
    
    @Override
    public void onResult(TrackResult trackResult) {
        // Each listener is bound to one AudioItem, so the result is handed back with the item it
        // was created for.
        outer.handleTrackResult(item, trackResult);
    }
}
