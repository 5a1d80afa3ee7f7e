package com.brirenex.lguagnezoffln;

final class AudioplayerActivity$18 implements Runnable {

    private final AudioplayerActivity owner;
    private final AudioItem item;

    AudioplayerActivity$18(final AudioplayerActivity owner, final AudioItem item1){
        this.owner = owner;
        this.item = item1;
    }

    @Override
    public final void run() {
        // Same fill as when track info arrives, but with no track info: every metadata field is
        // emptied, and title and description come from the item.
        owner.removeDialog(3);
        AudioplayerActivity.access$5300(owner);
		AudioplayerActivity.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoDescription = item.description;
        AudioplayerActivity.access$5100(owner);
        owner.infoUpdated = true;
        owner.showDialog(2);
    }
}
