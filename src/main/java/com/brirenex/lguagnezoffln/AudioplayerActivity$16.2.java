package com.brirenex.lguagnezoffln;

/**
 * Passes the download result for one item back to the activity.
 */
final class AudioplayerActivity$16 implements TrackLoader.DownloadListener
{
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$16(final AudioplayerActivity activity,
                           final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult(final TrackResult result) {
        AudioplayerActivity.handleTrackResult(activity, item, result);
    }
    
    @Override
    public final void onStatus(final String residence, final int statusCode) {
        // Only status codes -3 and -1 record the residence; every other code is ignored.
        if (statusCode == -3 || statusCode == -1) {
            activity.residence = residence;
        }
    }
}
