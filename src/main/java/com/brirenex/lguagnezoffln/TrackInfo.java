/*
 * Plain mutable holder of five tag strings, year among them as text.
 */
package com.brirenex.lguagnezoffln;

/** The tags read from a track file; a missing tag is null. */
public class TrackInfo {

    public String title;
    public String artist;
    public String album;
    public String genre;
    public String year;
}
