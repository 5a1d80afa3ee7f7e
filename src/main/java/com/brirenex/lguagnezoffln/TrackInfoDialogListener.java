/*
 * Fills the activity's about fields for one track from the TrackInfo it receives, then closes
 * dialog 3 and shows dialog 2. Title and description always come from the audio item, whatever the
 * lookup returned.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoDialogListener implements TrackInfoCallback {

    final AudioplayerActivity audioPlayer;
    final AudioItem audioItem;

    TrackInfoDialogListener(final AudioplayerActivity audioPlayer, final AudioItem audioItem) {

        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {

        audioPlayer.removeDialog(3);
        AudioplayerActivity.access$5300(audioPlayer);
        audioPlayer.aboutTitle                    = audioItem.title;

        // A null trackInfo is allowed: artist, album and genre become empty strings instead of
        // throwing.
        if(trackInfo != null) {
            audioPlayer.aboutArtist             = trackInfo.artist;
            audioPlayer.aboutAlbum           = trackInfo.album;
            audioPlayer.aboutGenre              = trackInfo.genre;
        }
        else {
            audioPlayer.aboutArtist             = "";
            audioPlayer.aboutAlbum           = "";
            audioPlayer.aboutGenre              = "";
        }
        // The comment field is always cleared, even when trackInfo is present.
        audioPlayer.aboutComment             = "";
        audioPlayer.aboutDescription           = audioItem.description;
        AudioplayerActivity.access$5100(audioPlayer);
        audioPlayer.aboutDialogRequested = true;
        AudioplayerActivity.access$5500(audioPlayer);
        // Every about field for this item is set before this call.
        audioPlayer.showDialog(2);
    }

}
