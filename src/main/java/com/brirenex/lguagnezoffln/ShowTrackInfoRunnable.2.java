package com.brirenex.lguagnezoffln;

// Shows the info dialog with the item's own data only, without track details.
final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1590753313_a808ea7c8f outer;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1590753313_a808ea7c8f outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same as a null result in DialogInfoListener, except the timer is reset before the fields
        // are filled.
        outer.removeDialog(3);
        outer.cancelInfoRequest();
        outer.resetInfoTimer();
        outer.infoName = item.name;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        outer.updateInfoFields();
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
