/*
 * Holds a playlist's properties and ordered tracks, plus two helpers. PlaylistLoader reads a JSON
 * file from the app's files directory into a Playlist and writes one back. PlaylistExpander builds
 * a Playlist from parallel arrays. Each helper keeps a volatile state that another thread may set
 * to CANCELLED; the work checks it between steps and stops. For the loader, load must run before
 * read, and save needs a playlist from the constructor or from an earlier read.
 */
package com.brirenex.lguagnezoffln;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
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

    /**
     * Loads a playlist saved in the app's files (first its time stamp, then the playlist) and
     * saves one there, as JSON.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to stop a running load. */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the loaded file was last saved, in milliseconds since the epoch. */
        public long timestamp;

        /**
         * The playlist that save writes; set by the constructor and replaced by each successful
         * read.
         */
        private Playlist playlist;
        /**
         * Raw file text kept between load and read; null until a load reads the whole file, and
         * set back to null when a load is cancelled mid-read.
         */
        private String content;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file's time stamp and content; throws FileNotFoundException if it is missing. */
        public void load(Context context, String filename) throws IOException {
            // A load cancelled before it starts does nothing and throws nothing, and read
            // afterwards returns null.
            if (state == LoaderState.CANCELLED) {
                return;
            }
            state = LoaderState.RUNNING;
            File file = new File(context.getFilesDir(), filename);
            try {
                // For a missing file lastModified yields 0, and the FileInputStream constructor
                // then throws FileNotFoundException, which the catch below handles.
                timestamp = file.lastModified();
                content = readText(new FileInputStream(file));
            } catch (IOException e) {
                // A cancel that raced the failure wins, so isCancelled stays true while the
                // exception is still thrown.
                if (state != LoaderState.CANCELLED) {
                    state = LoaderState.FAILED;
                }
                throw e;
            }
            // Likewise a cancel during the read keeps CANCELLED, and read then returns null
            // whatever content holds.
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.DONE;
            }
        }

        /** Returns the playlist read by load, or null if the load did not complete. */
        public Playlist read(Context context) throws IOException {
            if (content == null || state == LoaderState.CANCELLED) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(content);
                // Only id and the tracks array are required: getString and getJSONArray throw
                // JSONException when they are missing, while every other key falls back to null.
                // E.g. {"id":"p1","tracks":[]} reads as a playlist with no tracks and a null
                // title.
                Playlist result = new Playlist(json.getString("id"), json.optString("title", null));
                result.description = json.optString("description", null);
                result.author = json.optString("author", null);
                result.basePath = json.optString("basePath", null);
                result.artwork = json.optString("artwork", null);
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    // Each track object maps to AudioItem(title, description, path, type); a
                    // missing key gives null for that argument.
                    result.tracks.add(new AudioItem(track.optString("title", null),
                            track.optString("description", null), track.optString("path", null),
                            track.optString("type", null)));
                }
                // Remembering the result lets a later save write this same playlist back.
                playlist = result;
                return result;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Not a playlist file: " + e.getMessage(), e);
            }
        }

        /** Saves the playlist given to the constructor to the named file. */
        public void save(Context context, String filename) throws IOException {
            state = LoaderState.RUNNING;
            try {
                JSONObject json = new JSONObject();
                // JSONObject.put with a null value leaves the key out, so a null property is
                // absent from the file and read's null fallback restores it as null.
                json.put("id", playlist.id);
                json.put("title", playlist.title);
                json.put("description", playlist.description);
                json.put("author", playlist.author);
                json.put("basePath", playlist.basePath);
                json.put("artwork", playlist.artwork);
                JSONArray tracks = new JSONArray();
                for (AudioItem item : playlist.tracks) {
                    JSONObject track = new JSONObject();
                    track.put("title", item.title);
                    track.put("description", item.description);
                    track.put("path", item.path);
                    track.put("type", item.type);
                    tracks.put(track);
                }
                json.put("tracks", tracks);
                Writer writer = new OutputStreamWriter(
                        new FileOutputStream(new File(context.getFilesDir(), filename)),
                        StandardCharsets.UTF_8);
                try {
                    writer.write(json.toString());
                } finally {
                    // Closing in finally releases the file even when write throws; that
                    // IOException then reaches the catch below and sets FAILED.
                    writer.close();
                }
                state = LoaderState.DONE;
            } catch (JSONException e) {
                state = LoaderState.FAILED;
                throw new IOException("Cannot write playlist: " + e.getMessage(), e);
            } catch (IOException e) {
                state = LoaderState.FAILED;
                throw e;
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        /**
         * Reads in 4096-character chunks and checks for a cancel after each chunk, before
         * appending it, so a cancel stops the read within one chunk and yields null instead of
         * partial text. Closing the reader also closes the stream.
         */
        private String readText(FileInputStream in) throws IOException {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            try {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    if (state == LoaderState.CANCELLED) {
                        return null;
                    }
                    text.append(buffer, 0, n);
                }
                return text.toString();
            } finally {
                reader.close();
            }
        }
    }

    /**
     * Builds a playlist from string arrays of track files, titles, descriptions and track types.
     * The properties set on it are copied to the playlist it builds.
     */
    public static class PlaylistExpander {

        /**
         * The state is private; callers read it through the is methods and change it only through
         * cancel.
         */
        private enum ExpanderState { PENDING, RUNNING, DONE, CANCELLED }

        public final String id;
        public String title;
        public String description;
        public String author;
        public String basePath;
        public String artwork;

        private volatile ExpanderState state = ExpanderState.PENDING;
        /**
         * Tracks gathered across all addTracks calls; build copies them into each new playlist.
         */
        private final List<AudioItem> tracks = new ArrayList<AudioItem>();

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds one track for each file; stops early when cancelled. */
        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            if (state == ExpanderState.CANCELLED) {
                return this;
            }
            state = ExpanderState.RUNNING;
            // titles, descriptions and trackTypes are read at the file's index, so each must be at
            // least as long as files; e.g. three files read index 0 to 2 of every array. A second
            // addTracks call appends after the earlier tracks.
            for (int i = 0; i < files.length; i++) {
                if (state == ExpanderState.CANCELLED) {
                    return this;
                }
                tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            }
            state = ExpanderState.DONE;
            return this;
        }

        /** Returns the playlist built so far, or null if cancelled. */
        public Playlist build() {
            // A cancel discards everything, even tracks added before it.
            if (state == ExpanderState.CANCELLED) {
                return null;
            }
            Playlist result = new Playlist(id, title);
            result.description = description;
            result.author = author;
            result.basePath = basePath;
            result.artwork = artwork;
            // Shares the AudioItem objects but not the list, so later addTracks calls don't change
            // a playlist already built.
            result.tracks.addAll(tracks);
            return result;
        }

        public void cancel() {
            state = ExpanderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == ExpanderState.CANCELLED;
        }

        public boolean isPending() {
            return state == ExpanderState.PENDING;
        }

        public boolean isRunning() {
            return state == ExpanderState.RUNNING;
        }
    }
}
