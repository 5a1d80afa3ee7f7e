package com.brirenex.lguagnezoffln;

final class TrackInfoLoadCallback implements TrackInfoCallback
{
	final Audioplayer_1590745851_97a9a29f22 audioplayer;
	private final AudioItem item;
	
	
	TrackInfoLoadCallback(Audioplayer_1590745851_97a9a29f22 audioPlayer,  AudioItem item)
	{
		audioplayer = audioPlayer;
		this.item = item;
	}
	
	
			
			//fills the track info fields (empty when no info came) and shows the info dialog
			@Override
			public void onTrackInfo(TrackInfo data)
			{
				
				audioplayer.removeDialog(3);

				audioplayer.cancelTrackInfoRequest();
						
				audioplayer.infoTitle = item.title;
				
				// Null data blanks artist, album and year instead of leaving the previous track's
				// values.
				if (data != null)
				{
					audioplayer.infoArtist = data.artist;
					audioplayer.infoAlbum = data.album;
					audioplayer.infoYear = data.year;
				}
				else
				{
					audioplayer.infoArtist = "";
					audioplayer.infoAlbum = "";
					audioplayer.infoYear = "";
				}
				audioplayer.infoComment = "";
				
				
				audioplayer.infoPath = item.path;
				
				
				audioplayer.La_Info_Visualizza();
				audioplayer.showingInfo = true;
				// pausePlayback runs after every info field is filled in and showingInfo is set.
				audioplayer.pausePlayback();
				audioplayer.showDialog(2);
			
			}
}
