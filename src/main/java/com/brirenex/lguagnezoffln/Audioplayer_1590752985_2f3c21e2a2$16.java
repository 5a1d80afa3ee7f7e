/*
 * Forwards a track download's outcome for one AudioItem to the outer object: a result goes with
 * the item to access$3300, and an error message is kept in lastMessage only for ERROR_CANCELLED or
 * ERROR_FAILED, with other codes ignored.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590752985_2f3c21e2a2$16 implements TrackLoader.DownloadListener
{
    Audioplayer_1590752985_2f3c21e2a2$16(Audioplayer_1590752985_2f3c21e2a2 outer, AudioItem item) {
        this.outer=outer;
        this.item=item;
    }
    
    @Override
    public final void onResult(final TrackResult trackResult) {
        Audioplayer_1590752985_2f3c21e2a2.access$3300(outer, this.item, trackResult);
    }
    
    @Override
    public final void onError(final String message, final int code) {
        if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
            outer.lastMessage = message;
        }
    }
    
    final Audioplayer_1590752985_2f3c21e2a2 outer;
    final AudioItem item;
}
