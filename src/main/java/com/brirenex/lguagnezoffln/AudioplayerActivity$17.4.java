package com.brirenex.lguagnezoffln;

/**
 * Fills the activity's track fields from the received track info and shows the track dialog.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }


    @SuppressWarnings("deprecation")
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // removeDialog discards managed dialog 3, so a later showDialog(3) builds it again.
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
        owner.trackTitle = item.title;
        if (trackInfo != null) {
            // Fill the track fields with data from the track info
            owner.trackArtist = trackInfo.artist;
            owner.trackAlbum = trackInfo.album;
            owner.trackGenre = trackInfo.genre;
        } else {
            // With no track info, the fields become empty strings instead of null, so the views
            // show blank text.
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
        }
        owner.trackComment = "";
        owner.trackUrl = item.url;
        // Display the track info
        AudioplayerActivity.refreshTrackViews(owner);
        // Set before clearTrackState and showDialog, which run right after the views are
        // refreshed.
        owner.trackInfoLoaded = true;
        AudioplayerActivity.clearTrackState(owner);
        // Show the dialog with the track fields
        owner.showDialog(2);
    }
}
