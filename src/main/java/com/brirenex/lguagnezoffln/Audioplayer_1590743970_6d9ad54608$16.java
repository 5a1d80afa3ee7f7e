/*
 * Forwards a track download's outcome to the owning Audioplayer_1590743970_6d9ad54608 activity. A
 * result is passed with the captured AudioItem to access$3300. An error only stores its message in
 * errorMessage.
 */
package com.brirenex.lguagnezoffln;

final class Audioplayer_1590743970_6d9ad54608$16 implements TrackLoader.DownloadListener
{

    final AudioItem val$a;
    final Audioplayer_1590743970_6d9ad54608 this$0;

    @Override
    public final void onResult(TrackResult trackresult)
    {
        Audioplayer_1590743970_6d9ad54608.access$3300(this$0, val$a, trackresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only codes -3 and -1 keep their message
        if (i == TrackLoader.ERROR_CANCELLED || i == TrackLoader.ERROR_FAILED)
        {
            this$0.errorMessage = s;
            return;
        } else
        {
            // Any other error code returns here and leaves errorMessage as it was.
            return;
        }
    }

    Audioplayer_1590743970_6d9ad54608$16(Audioplayer_1590743970_6d9ad54608 activity, AudioItem item)
    {
        this$0 = activity;
        val$a = item;
    }
}
