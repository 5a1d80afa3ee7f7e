package com.brirenex.lguagnezoffln;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keeps the playlist that the playlist managers hand on, and plays its tracks. */
public class AudioService extends Service {

    private static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
