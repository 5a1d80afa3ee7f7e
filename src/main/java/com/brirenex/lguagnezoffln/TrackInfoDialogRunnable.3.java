package com.brirenex.lguagnezoffln;

final class TrackInfoDialogRunnable implements Runnable {

    final AudioPlayerActivity owner;
    final AudioItem item;

    TrackInfoDialogRunnable(AudioPlayerActivity owner2, AudioItem item) {
        this.owner = owner2;
        this.item = item;
    }

    @Override
    public void run() {
        owner.removeDialog(3);
        owner.finishTrackInfoRequest();
        owner.prepareTrackInfoDialog();
        owner.infoTitle = item.title;
        owner.infoAlbum = "";
        owner.infoArtist = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoLocation = item.location;
        owner.refreshTrackInfo();
        owner.trackInfoShown = true;
        owner.showDialog(2);
    }
}
