/*
 * Listens for a download started for one item on behalf of an Audioplayer. A result is handed back
 * to the owner together with that item, while errors only record a message.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer$16 implements TrackLoader.DownloadListener {

    final Audioplayer owner;
    final AudioItem item;

    Audioplayer$16(final Audioplayer owner, final AudioItem item) {
        this.owner = owner; 
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {

        Audioplayer.access$3300(owner, item, trackResult);

    }

    @Override
    public final void onError(String s, int i) {
        // Only the cancelled and failed codes store their message; any other code returns early
        // and leaves lastErrorMessage as it was.
        if(i != TrackLoader.ERROR_CANCELLED && i != TrackLoader.ERROR_FAILED)
            return;
        owner.lastErrorMessage = s;
    }
}
