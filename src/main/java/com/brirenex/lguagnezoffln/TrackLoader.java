package com.brirenex.lguagnezoffln;

/** Resolves an AudioItem to a playable local file. */
public class TrackLoader {

    /** Answers a load on the main thread. */
    public interface DownloadListener {

        void onResult(TrackResult trackResult);

        void onError(String message, int code);
    }
}
