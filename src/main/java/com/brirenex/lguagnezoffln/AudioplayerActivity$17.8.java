package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity this$0;
	final AudioItem val$a;


	AudioplayerActivity$17(AudioplayerActivity audioplayerActivity, AudioItem
			audioitem) {
		this$0 = audioplayerActivity;
		val$a = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		this$0.removeDialog(3);

		AudioplayerActivity.access$5300(this$0);
		this$0.infoItemName = val$a.name;
		// A null result still opens dialog 2, with empty title, subtitle and details instead of
		// nulls.
		if (trackinfo != null) {
			this$0.infoTitle = trackinfo.title;
			this$0.infoSubtitle = trackinfo.subtitle;
			this$0.infoDetails = trackinfo.details;
		} else {
			this$0.infoTitle = "";
			this$0.infoSubtitle = "";
			this$0.infoDetails = "";
		}
		this$0.infoNote = "";
		this$0.infoDescription = val$a.description;
		AudioplayerActivity.access$5100(this$0);
		// infoReady is set only after every info field is filled and before dialog 2 is shown.
		this$0.infoReady = true;

		AudioplayerActivity.access$5500(this$0);
		this$0.showDialog(2);
	}
}
