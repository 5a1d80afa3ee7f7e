/*
 * Sets up the same about fields without track metadata: title and description come from the audio
 * item, the other fields are emptied, and dialog 2 is shown after dialog 3 is closed.
 */
package com.brirenex.lguagnezoffln;

final class TrackInfoDialogRunnable implements Runnable {

    final AudioplayerActivity audioPlayer;
    final AudioItem audioItem;

    TrackInfoDialogRunnable(final AudioplayerActivity audioPlayer, final AudioItem audioItem) {

        this.audioPlayer = audioPlayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {

        audioPlayer.removeDialog(3);
        AudioplayerActivity.access$5300(audioPlayer);
        // Here access$5500 runs before the fields are set; the listener calls it after
        // access$5100.
        AudioplayerActivity.access$5500(audioPlayer);
        audioPlayer.aboutTitle                    = audioItem.title;
        audioPlayer.aboutArtist             = "";
        audioPlayer.aboutAlbum           = "";
        audioPlayer.aboutGenre              = "";
        audioPlayer.aboutComment             = "";
        audioPlayer.aboutDescription           = audioItem.description;
        AudioplayerActivity.access$5100(audioPlayer);
        audioPlayer.aboutDialogRequested = true;
        audioPlayer.showDialog(2);
    }
}
