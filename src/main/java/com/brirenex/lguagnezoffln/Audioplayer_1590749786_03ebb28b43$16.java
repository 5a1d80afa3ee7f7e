package com.brirenex.lguagnezoffln;

final class Audioplayer_1590749786_03ebb28b43$16 implements TrackLoader.DownloadListener {
    final Audioplayer_1590749786_03ebb28b43 outer;
  final AudioItem item;
    Audioplayer_1590749786_03ebb28b43$16(Audioplayer_1590749786_03ebb28b43 audioplayer_1590749786_03ebb28b, AudioItem item) {
        this.outer = audioplayer_1590749786_03ebb28b;

        this.item = item;
	}
    @Override
    public final void onResult(TrackResult trackResult) {
        outer.handleTrackResult(item, trackResult);
    }

	@Override
	public final void onError(String status, int code) {
		// Only codes -3 and -1 record the status text as the error status. All other
		// values are ignored.
		if ((code == TrackLoader.ERROR_CANCELLED) || (code == TrackLoader.ERROR_FAILED)) {
			outer.errorStatus = status;
		}
	}
}
