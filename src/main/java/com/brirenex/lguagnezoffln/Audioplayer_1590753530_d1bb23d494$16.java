/*
 * A download listener bound to an activity and one AudioItem: a result is handed back to the
 * activity together with that item, and an error only records its message in the activity's
 * lastLoadError.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753530_d1bb23d494$16
implements TrackLoader.DownloadListener {
    final Audioplayer_1590753530_d1bb23d494 activity;
    final AudioItem item;

    Audioplayer_1590753530_d1bb23d494$16(Audioplayer_1590753530_d1bb23d494 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onError(String errorMessage, int code) {
        // Only codes -3 and -1 store the message, and every other code is ignored.
        if (code == TrackLoader.ERROR_CANCELLED || code == TrackLoader.ERROR_FAILED) {
            activity.lastLoadError = errorMessage;
        }
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        // The item given to the constructor travels with the result, so the activity knows which
        // entry this download belongs to.
        Audioplayer_1590753530_d1bb23d494.access$3300(activity, item, trackResult);
    }
}
