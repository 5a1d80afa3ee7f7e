/*
 * Receives the outcome of a track download for one AudioItem: a result is passed straight to the
 * activity through access$3300, while onError keeps the message only for ERROR_CANCELLED and
 * ERROR_FAILED, overwriting any earlier one, and ignores every other code.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590746038_563cec6bc9$16 implements TrackLoader.DownloadListener
{
    final Audioplayer_1590746038_563cec6bc9 activity;
    final AudioItem item;

    Audioplayer_1590746038_563cec6bc9$16(Audioplayer_1590746038_563cec6bc9 activity, AudioItem item)
    {
        this.item = item;
        this.activity = activity;
    }

    @Override
    public final void onResult(TrackResult result)
    {
        Audioplayer_1590746038_563cec6bc9.access$3300(activity, item, result);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Remember the message for the codes -3 and -1.
        if (i == TrackLoader.ERROR_CANCELLED || i == TrackLoader.ERROR_FAILED)
        {
            activity.lastDownloadError = s;
        }
    }
}
