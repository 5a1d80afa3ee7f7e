package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$17 implements TrackInfoCallback
{
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$17(final AudioplayerActivity activity,
                           final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackFields(activity);
        activity.infoTitle = item.title;
        // The info may be null. In that case artist, album and year are shown empty, and only the
        // title and description come from the item.
        if (info != null) {
            activity.infoArtist = info.artist;
            activity.infoAlbum = info.album;
            activity.infoYear = info.year;
        }
        else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoExtra = "";
        activity.infoDescription = item.description;
        AudioplayerActivity.updateTrackDisplay(activity);
        activity.showingTrackInfo = true;
        AudioplayerActivity.prepareDialog(activity);
        activity.showDialog(2);
    }
}
