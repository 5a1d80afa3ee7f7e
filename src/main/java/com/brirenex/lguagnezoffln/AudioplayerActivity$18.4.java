package com.brirenex.lguagnezoffln;

/**
 * Shows the track dialog with empty track info fields.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }


    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        // Same result as the track-info callback with no info, except clearTrackState runs before
        // the fields are filled.
        owner.removeDialog(3);
        AudioplayerActivity.resetTrackInfo(owner);
        AudioplayerActivity.clearTrackState(owner);
        owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackGenre = "";
        owner.trackComment = "";
        owner.trackUrl = item.url;
        AudioplayerActivity.refreshTrackViews(owner);
        owner.trackInfoLoaded = true;
        // Dialog 2 is shown only after every field and view is set.
        owner.showDialog(2);
    }
}
