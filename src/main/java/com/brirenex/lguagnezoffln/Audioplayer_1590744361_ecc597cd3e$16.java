/*
 * Download listener bound to one AudioItem: a result is forwarded with that item to the outer
 * object's handler, and only cancel or failure errors are recorded as the outer object's last load
 * error.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590744361_ecc597cd3e$16 implements TrackLoader.DownloadListener {
    final Audioplayer_1590744361_ecc597cd3e this$0;
    final AudioItem item;
    Audioplayer_1590744361_ecc597cd3e$16(Audioplayer_1590744361_ecc597cd3e this$0, 
                                         AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        // The captured item goes along with the result so the handler knows which item it belongs
        // to.
        Audioplayer_1590744361_ecc597cd3e.access$3300(this$0, item, trackResult);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message as lastLoadError; any other value leaves
        // it unchanged.
        if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
            this$0.lastLoadError = message;
        }
    }
}
