/*
 * Forwards a track loader's result, with the item bound at construction, to the player's
 * handleTrackResult.
 */
package com.brirenex.lguagnezoffln;

final class AudioPlayerTrackCallback implements TrackLoader.DownloadListener {

    private final AudioPlayer audioPlayer;
    private final AudioItem item;

    AudioPlayerTrackCallback(AudioPlayer paramAudioPlayer, AudioItem paramAudioItem) {
       this.audioPlayer = paramAudioPlayer;
       this.item = paramAudioItem;
    }

    @Override
    public final void onResult(TrackResult paramTrackResult) {
       this.audioPlayer.handleTrackResult(this.item, paramTrackResult);
    }

    @Override
    public final void onError(String paramString, int paramInt) {
       // Only cancelled or failed codes store the message in errorText. Other codes are ignored,
       // and no other handling happens on error.
       if(paramInt == TrackLoader.ERROR_CANCELLED || paramInt == TrackLoader.ERROR_FAILED) {
          this.audioPlayer.errorText = paramString;
       }

    }

}
