/*
 * Single-method interface, so a lambda can serve as the callback.
 */
package com.brirenex.lguagnezoffln;

/** Receives the tags of a track on the main thread; null when the track has none. */
public interface TrackInfoCallback {

    void onTrackInfo(TrackInfo trackInfo);
}
