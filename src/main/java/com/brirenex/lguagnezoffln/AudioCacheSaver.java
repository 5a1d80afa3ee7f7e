/*
 * Saves one registered cache map per request on the IntentService worker. onHandleIntent looks the
 * map up by FILENAME in AudioCacheService, and write serialises it into the app-private file with
 * AudioCacheMap.writeTo. The outcome goes out as a local broadcast. onCreate puts the service in
 * the foreground before any request runs, and onDestroy sets the cancelled flag that a queued
 * request checks.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the cache map registered under FILENAME (AudioCacheService.registerCacheMap) to the
 * app file of that name and answers SAVED, ERROR or CANCELLED with FILENAME.
 * Started with startForegroundService, so it goes to the foreground at once.
 */
public class AudioCacheSaver extends IntentService
{
    /**
     * Differs from AudioCacheUpdater's 3, so both services can be in the foreground with separate
     * notifications.
     */
    private static final int NOTIFICATION_ID = 2;

    private volatile boolean cancelled;

    public AudioCacheSaver ()
    {
        super("AudioCacheSaver");
    }

    // Notification of the cache's short foreground jobs, on AudioCacheService's channel.
    static Notification foregroundNotification (Context context)
    {
        // The "audio_cache" channel must already exist for this notification to be shown on
        // platforms with notification channels.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .build();
    }

    static void write (Context context, String filename, AudioCacheMap cache) throws IOException
    {
        // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
        try (OutputStream out = context.openFileOutput(filename, MODE_PRIVATE))
        {
            cache.writeTo(out);
        }
    }

    @Override
    public void onCreate ()
    {
        super.onCreate();
        // Done in onCreate, before the first intent is handled, to meet the deadline that
        // startForegroundService sets.
        startForeground(NOTIFICATION_ID, foregroundNotification(this));
    }

    @Override
    public void onDestroy ()
    {
        cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent (Intent intent)
    {
        String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCacheMap(filename);
        // ERROR is the default, so a FILENAME with no registered map and a failed write both
        // answer ERROR.
        String action = "com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.ERROR";
        // Checked only before writing; a write that has begun runs to its end.
        if (cancelled)
        {
            action = "com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.CANCELLED";
        }
        else if (cache != null)
        {
            try
            {
                write(this, filename, cache);
                action = "com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.SAVED";
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Only FILENAME is returned, unlike the loader, which passes all request extras back.
        broadcast.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
