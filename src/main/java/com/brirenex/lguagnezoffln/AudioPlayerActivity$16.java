/*
 * Routes a track download for one audio item back to the player activity: a result goes to the
 * activity together with that item, and some errors record their message on the activity.
 */
package com.brirenex.lguagnezoffln;

final class AudioPlayerActivity$16 implements TrackLoader.DownloadListener
{

    AudioPlayerActivity$16(AudioPlayerActivity this$0,
                           AudioItem item) {
        audioPlayer = this$0;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioPlayerActivity.access$3300(audioPlayer, item, trackresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only the cancelled and failed codes set errorMessage; any other code leaves it
        // unchanged.
        if(i == TrackLoader.ERROR_CANCELLED || i == TrackLoader.ERROR_FAILED)
        {
            audioPlayer.errorMessage = s;
            return;
        } else
        {
            return;
        }
    }

    final AudioPlayerActivity audioPlayer;
    final AudioItem item;
}
