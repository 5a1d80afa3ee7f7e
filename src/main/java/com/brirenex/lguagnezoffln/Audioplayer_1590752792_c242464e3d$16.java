/*
 * Forwards a track download's outcome for one AudioItem to its outer object.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590752792_c242464e3d$16 implements TrackLoader.DownloadListener {
    final Audioplayer_1590752792_c242464e3d outer;
    final AudioItem item;

    Audioplayer_1590752792_c242464e3d$16(Audioplayer_1590752792_c242464e3d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audioplayer_1590752792_c242464e3d.access$3300(this.outer, this.item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only the cancelled and failed codes save the message into downloadMessage; any other
        // error code is ignored.
        if ((code == TrackLoader.ERROR_CANCELLED) || (code == TrackLoader.ERROR_FAILED)) {
            this.outer.downloadMessage = message;
        }
    }
}
