package com.brirenex.lguagnezoffln;

final class LoadTrackListener implements TrackLoader.DownloadListener {

    final AudioPlayerActivity owner;
    final AudioItem item;

    LoadTrackListener(AudioPlayerActivity owner2, AudioItem item) {
        this.owner = owner2;
        this.item = item;
    }

    @Override
    public void onResult(TrackResult tracks) {
        owner.onTrackResult(item, tracks);
    }

    @Override
    public void onError(String filename, int numTracks) {
        // Only status codes -3 and -1 record the filename on the owner.
        if(numTracks == -3 || numTracks == -1) {
            owner.lastFilename = filename;
        }
    }
}
