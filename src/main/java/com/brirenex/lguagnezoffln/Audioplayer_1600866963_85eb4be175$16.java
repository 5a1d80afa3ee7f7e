/*
 * Download listener tied to one AudioItem. It passes a track result, together with that item, to
 * the outer class. On a cancelled or failed error it stores the message in lastErrorMessage; any
 * other error code is ignored.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1600866963_85eb4be175$16 implements TrackLoader.DownloadListener
{
    final Audioplayer_1600866963_85eb4be175 outer;
    
    final AudioItem val$item;
    
    Audioplayer_1600866963_85eb4be175$16(final Audioplayer_1600866963_85eb4be175 outer, final AudioItem val$item) {
        this.outer = outer;
        this.val$item = val$item;
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        Audioplayer_1600866963_85eb4be175.access$3300(this.outer, this.val$item, trackResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
            this.outer.lastErrorMessage = message;
        }
    }
}
