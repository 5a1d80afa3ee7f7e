/*
 * Applies one downloaded-track update per request on the IntentService worker. It uses the map
 * registered in AudioCacheService, else the one saved in the file, else a new empty map. It then
 * sets the item's path, flag and status, writes the whole map back with AudioCacheSaver.write and
 * broadcasts the outcome locally. Like the loader, it checks a volatile cancelled flag that
 * onDestroy sets.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Action SET_DOWNLOADED: marks KEY as downloaded at PATH in the cache saved in the app file
 * AUDIO_CACHE_FILENAME (and in its map, if one is registered under that name), then answers
 * SAVED, ERROR or CANCELLED with KEY, PATH and the request's other extras.
 * Started with startForegroundService, so it goes to the foreground at once.
 */
public class AudioCacheUpdater extends IntentService
{
    private static final int NOTIFICATION_ID = 3;

    private volatile boolean cancelled;

    public AudioCacheUpdater ()
    {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate ()
    {
        super.onCreate();
        startForeground(NOTIFICATION_ID, AudioCacheSaver.foregroundNotification(this));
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
        // Any other action is dropped with no broadcast at all.
        if (!"com.exampledev.lguagnezoffln.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
            return;

        String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.KEY");
        String path = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.PATH");
        String action;
        try
        {
            // a registered map is what the next save of that file writes, so it is updated too
            AudioCacheMap cache = AudioCacheService.getCacheMap(filename);
            // Checking for the file first avoids a FileNotFoundException; with no saved file, the
            // update starts from an empty map of default capacity.
            if (cache == null)
                cache = getFileStreamPath(filename).exists() ? AudioCacheLoader.read(this, filename) :
                        new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);

            // A stop during the read leaves both the file and the registered map unchanged.
            if (cancelled)
            {
                action = "com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.CANCELLED";
            }
            else
            {
                // Path and flag are set before status, so the status notification fires once the
                // entry is complete. Adding a new key here can evict the eldest entry and delete
                // its file.
                cache.setItemPath(key, path);
                cache.setItemFlag(key, true);
                cache.setItemStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                // If this write fails, a registered map still holds the change in memory and the
                // broadcast is ERROR.
                AudioCacheSaver.write(this, filename, cache);
                action = "com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.SAVED";
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            action = "com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.ERROR";
        }

        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // KEY and PATH go back with the other extras
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
