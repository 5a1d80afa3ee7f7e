/*
 * Opens dialog 2 after removing dialog 3, with only the item's title and path filled in and
 * artist, album, year and comment cleared. It matches the null-info branch of
 * AudioplayerActivity$17, except that access$5500 runs before the fields are set.
 */
package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity audioplayerActivity,
            AudioItem audioItem) {
        this.activity = audioplayerActivity;
        this.item = audioItem;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.access$5300(this.activity);
        AudioplayerActivity.access$5500(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoComment = "";
        this.activity.trackInfoUrl = this.item.path;
        AudioplayerActivity.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
