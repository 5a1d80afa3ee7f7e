/*
 * Holds the latest playlist that a playlist manager reported, in a static field any component can
 * read. Plays local files through a single MediaPlayer driven by PLAY and PAUSE start commands,
 * which play and pause send. Each PLAY replaces whatever was playing.
 */
package com.brirenex.lguagnezoffln;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/** Keeps the playlist that the playlist managers hand on, and plays its tracks. */
public class AudioService extends Service {

    static final String ACTION_PLAY = "com.brirenex.lguagnezoffln.AudioService.action.PLAY";
    static final String ACTION_PAUSE = "com.brirenex.lguagnezoffln.AudioService.action.PAUSE";
    /** The local file to play. */
    static final String EXTRA_PATH = "com.brirenex.lguagnezoffln.AudioService.extra.PATH";

    /**
     * volatile so a playlist set on one thread is seen by readers on others.
     */
    private static volatile Playlist playlist;

    /** Plays the file at path, created on the first track played. */
    MediaPlayer player;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    static void play(Context context, String path) {
        context.startService(new Intent(ACTION_PLAY, null, context, AudioService.class)
                .putExtra(EXTRA_PATH, path));
    }

    static void pause(Context context) {
        context.startService(new Intent(ACTION_PAUSE, null, context, AudioService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as no action.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            String path = intent.getStringExtra(EXTRA_PATH);
            if (player == null) {
                player = new MediaPlayer();
            }
            // reset returns the player to its idle state, which setDataSource requires, whether it
            // was playing, paused or left idle by a failure.
            player.reset();
            try {
                player.setDataSource(path);
                // prepare blocks the calling thread, here the main thread of the started service,
                // until the file is ready.
                player.prepare();
                player.start();
            } catch (IOException e) {
                Log.w("AudioService", "Unable to play " + path, e);
                // After a failed load the player is reset again, so the next PLAY starts from
                // idle.
                player.reset();
            }
        } else if (ACTION_PAUSE.equals(action)) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
        // The system does not recreate the service after killing it, so no null-intent restart
        // follows.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
