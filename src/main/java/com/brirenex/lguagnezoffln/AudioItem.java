/*
 * Immutable holder of one playlist track's fields, all set once in the constructor; Audioplayer
 * shows title in its list and passes the whole item to its track loaders.
 */
package com.brirenex.lguagnezoffln;

/**
 * One track of a playlist: its title and description, the path it plays from (an asset name, or
 * the address of a remote track) and its track type.
 */
public class AudioItem {

    public final String title;
    public final String description;
    public final String path;
    public final String type;

    public AudioItem(String title, String description, String path, String type) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.type = type;
    }
}
