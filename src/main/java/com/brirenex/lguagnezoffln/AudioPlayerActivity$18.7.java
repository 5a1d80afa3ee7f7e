package com.brirenex.lguagnezoffln;

final class AudioPlayerActivity$18 implements Runnable {
	final AudioItem item;
	final AudioPlayerActivity player;
	
   	AudioPlayerActivity$18(AudioPlayerActivity player, AudioItem item) {
   		this.player = player;
   		this.item = item;
   	}
   	
	@Override
	public final void run() {
		player.removeDialog(3);
		player.cancelTrackInfoRequest();
		player.pausePlayer();
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoComment= "";
		player.infoDescription = item.description;
		player.fillInfoFields();
		player.infoPromptShown = true;
		player.showDialog(2);
	}
}
