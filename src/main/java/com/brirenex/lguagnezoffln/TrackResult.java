/*
 * Immutable holder of one path string set by the constructor.
 */
package com.brirenex.lguagnezoffln;

/** A track resolved to a playable file. */
public class TrackResult {

    /** The local file path or asset name to play. */
    public final String path;

    public TrackResult(String path) {
        this.path = path;
    }
}
