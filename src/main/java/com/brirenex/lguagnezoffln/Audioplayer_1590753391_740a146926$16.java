/*
 * A download listener tied to one activity and one AudioItem: results go to the activity together
 * with the item, and some errors leave their message on the activity.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590753391_740a146926$16 implements TrackLoader.DownloadListener
{
    final Audioplayer_1590753391_740a146926 activity;
    final AudioItem item;

    Audioplayer_1590753391_740a146926$16(Audioplayer_1590753391_740a146926 audioplayer1, AudioItem audioitem)
    {
        activity = audioplayer1;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        Audioplayer_1590753391_740a146926.access$3300(activity, item, trackresult);
    }

    @Override
    public final void onError(String errorMsg, int errorCode)
    {
        // Only the cancelled and failed codes store the message; other codes are ignored, and
        // nothing is shown here.
        if (errorCode == TrackLoader.ERROR_CANCELLED || errorCode == TrackLoader.ERROR_FAILED) {
            activity.errorMessage = errorMsg;
        }
    }
}
