package com.brirenex.lguagnezoffln;

import java.util.ArrayList;
import java.util.List;

/** A playlist: its properties and its tracks in order. */
public class Playlist {

    public final String id;
    public String title;
    public String description;
    public String author;
    public String basePath;
    public String artwork;
    public final List<AudioItem> tracks = new ArrayList<AudioItem>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
