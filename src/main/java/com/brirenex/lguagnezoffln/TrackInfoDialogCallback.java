/*
 * Applies the result of a track-info request: closes dialog 3, ends the pending request, fills the
 * owner's info fields from the item and the returned info, then shows dialog 2.
 */
package com.brirenex.lguagnezoffln;

/**
 * Cierra el dialogo de carga y muestra el dialogo con la información del track.
 */
final class TrackInfoDialogCallback implements TrackInfoCallback {

    final AudioPlayerActivity owner;
    final AudioItem item;

    TrackInfoDialogCallback(AudioPlayerActivity owner2, AudioItem item) {
        this.owner = owner2;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        owner.finishTrackInfoRequest();
        owner.infoTitle = item.title;
        if (info != null) {
            owner.infoAlbum = info.album;
            owner.infoArtist = info.artist;
            owner.infoYear = info.year;
        } else {
            owner.infoAlbum = "";
            owner.infoArtist = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.path;
        owner.refreshTrackInfo();
        owner.trackInfoShown = true;
        owner.prepareTrackInfoDialog();
        owner.showDialog(2);
    }
}
