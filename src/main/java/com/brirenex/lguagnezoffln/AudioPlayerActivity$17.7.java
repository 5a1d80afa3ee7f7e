package com.brirenex.lguagnezoffln;

final class AudioPlayerActivity$17 implements TrackInfoCallback {
	final AudioItem item;
	final AudioPlayerActivity player;
	
   	AudioPlayerActivity$17(AudioPlayerActivity player, AudioItem item) {
   		this.player = player;
   		this.item = item;
   	}
   	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.infoTitle = item.title;
		if (trackInfo!=null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoGenre = trackInfo.genre;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		player.infoComment= "";
		player.infoDescription = item.description;
		player.fillInfoFields();
		player.infoPromptShown = true;
		player.pausePlayer();
		player.showDialog(2);
	}
}
