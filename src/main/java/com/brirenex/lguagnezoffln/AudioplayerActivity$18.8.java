package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$18
implements Runnable
{
	final AudioplayerActivity this$0;
	final AudioItem val$a;

	AudioplayerActivity$18(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
	{
		this$0 = audioplayerActivity;
		val$a = audioitem;
	}

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		AudioplayerActivity.access$5300(this$0);
			// This fills the same fields as a null result in AudioplayerActivity$17, but
			// access$5500 runs before the fields are set rather than after.
			AudioplayerActivity.access$5500(this$0);
			this$0.infoItemName = val$a.name;
			this$0.infoTitle = "";
			this$0.infoSubtitle = "";
			this$0.infoDetails = "";
			this$0.infoNote = "";
			this$0.infoDescription = val$a.description;
			AudioplayerActivity.access$5100(this$0);
			this$0.infoReady = true;
			this$0.showDialog(2);
	}
}
