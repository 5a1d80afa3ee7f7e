package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$18 implements Runnable
{
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(final AudioplayerActivity activity,
                           final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.clearTrackFields(activity);
        AudioplayerActivity.prepareDialog(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoExtra = "";
        activity.infoDescription = item.description;
        AudioplayerActivity.updateTrackDisplay(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
