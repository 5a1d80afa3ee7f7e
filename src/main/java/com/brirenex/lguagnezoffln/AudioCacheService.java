package com.brirenex.lguagnezoffln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service that keeps a map of cached audio files with their corresponding
 * cache status (<code>QUEUED, DOWNLOADING, DOWNLOADED, READY, ERROR, CANCELLED</code>)
 *
 * The cache map is saved by the AudioCacheSaver service and loaded by the
 * AudioCacheLoader service. The actual file downloading is performed by the
 * FileDownloader service.
 *
 * The class only holds one cache map in use at a time.
 * Other instances of cache maps are kept in cacheMaps (static).
 */
@SuppressWarnings ("WeakerAccess")
public class AudioCacheService extends Service implements CacheCallbacks
{
    // Handles replies from AudioCacheSaver. Only the file recorded in savingFilename is acted on;
    // whatever the outcome, any queued load starts after the save finishes.
    public class AudioCacheSaverReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.SAVED".equals(action))
            {
                // cache saved
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename))
                {
                    // it's the one we were saving
                    lastSaveTime = System.currentTimeMillis();

                    Intent progressIntent = new Intent();
                    progressIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.SAVED");
                    progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(progressIntent);

                    // Cleared before startLoader runs; startSaver refuses a filename equal to
                    // savingFilename, so this also lets a later save of the same file start.
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0)
                    {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.CANCELLED".equals(action))
            {
                // cache save cancelled
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename))
                {
                    // it's the one we were saving
                    broadcastCancelled(filename);

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0)
                    {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.ERROR".equals(action))
            {
                // cache save failed
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename))
                {
                    // it's the one we were saving
                    broadcastError();

                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0)
                    {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.LOADED".equals(action))
            {
                // cache loaded
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                if (filename == null || filename.length() <= 0)
                {
                    // no filename was passed
                }
                else if (intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.MERGE_AND_DELETE", false))
                {
                    // this is a prefetch (merge and delete)
                    // make sure the filename was not already reloaded after the user clicked
                    // on it
                    boolean merged = mergeAndDeletePrefetchedCache(filename);
                    if (merged)
                    {
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                    }
                }
                else if (filename.equals(currentFilename))
                {
                    // it's the one we were loading
                    // select the current filename (do not clear cache)
                    selectCache(filename, true);

                    if (filename.equals(queuedFilename))
                    {
                        // the "queued" filename was loaded; reset queued filename
                        queuedFilename = "";
                    }

                    lastChangeTime = System.currentTimeMillis();
                    broadcastLoaded(filename);
                    // Cleared last, so startLoader keeps ignoring this filename until the LOADED
                    // work is done.
                    loadingFilename = "";
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.CANCELLED".equals(action))
            {
                // cache load cancelled
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename))
                {
                    // it's the one we were loading
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action))
            {
                // if this was a prefetch, just mark as "not found"
                // otherwise, signal the error
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                // A prefetched file that does not exist is flagged so prefetchCache skips it from
                // then on.
                if (intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.MERGE_AND_DELETE", false))
                {
                    // this is a prefetch (merge and delete)
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(loadingFilename))
                {
                    // it's the one we were loading
                    broadcastError();
                    loadingFilename = "";
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.ERROR".equals(action))
            {
                // cache load failed
                // do not do anything if this was a prefetch (merge and delete)
                String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
                // Load errors of a prefetch are ignored.
                if (!intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.MERGE_AND_DELETE", false) &&
                        filename != null && filename.equals(loadingFilename))
                {
                    // it's the one we were loading
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    public class AudioCacheUpdaterReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.SAVED".equals(action))
            {
                // saved
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.KEY");
                // verify
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else
                {
                    // do we need to autoplay this file?
                    String path = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.PATH");
                    // Autoplay is sent before the pending check, so it fires for any download the
                    // updater reports. A PendingIntent already cancelled by its creator throws
                    // CanceledException, which is ignored here.
                    if (intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.AUTOPLAY", false))
                    {
                        PendingIntent autoplayIntent = intent.getParcelableExtra(
                                "com.exampledev.lguagnezoffln.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                        {
                            try
                            {
                                autoplayIntent.send();
                            }
                            catch (PendingIntent.CanceledException ignore)
                            {
                            }
                        }
                    }

                    // The count is lowered only for keys this service added to pendingDownloads,
                    // so results for downloads it did not start leave activeDownloadCount
                    // unchanged.
                    if (!isPendingDownload(key))
                    {
                        // not a pending download of this service, just broadcast
                        broadcastDownloaded(key, path);
                        return;
                    }

                    // An empty set is replaced by null; isPendingDownload handles null and
                    // addPendingDownload creates a new set.
                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    broadcastDownloaded(key, path);
                    decreaseActiveDownloadCount();
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.CANCELLED".equals(action))
            {
                // cancelled
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.KEY");
                // verify
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else
                {
                    if (!isPendingDownload(key))
                    {
                        // not a pending download of this service, just ignore
                        return;
                    }

                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    decreaseActiveDownloadCount();
                }
            }
            else if ("com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.ERROR".equals(action))
            {
                // error
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.KEY");
                // verify
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else
                {
                    if (!isPendingDownload(key))
                    {
                        // not a pending download of this service, just ignore
                        return;
                    }

                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    decreaseActiveDownloadCount();
                }
            }
        }
    }
    public class FileDownloaderReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.AUDIO_CACHE_FILENAME");
            // AUDIO_CACHE_FILENAME carries the value of currentFilename at the time download() was
            // called, so this is true only while the same cache file is still selected.
            boolean isCurrentFile = (filename != null && filename.equals(currentFilename));
            if ("com.exampledev.lguagnezoffln.FileDownloader.broadcast.DOWNLOADING".equals(action))
            {
                // downloading
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else if (isCurrentFile || cache.containsKey(key))
                {
                    // we are caching this file (or we requested to cache, it might have
                    // changed while creating the task)
                    String to = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.TO_PATH");
                    cache.setItemStatus(key, CacheItem.CacheStatus.DOWNLOADING);
                    addPendingDownload(key);

                    // broadcast DOWNLOADING
                    Intent progressIntent = new Intent();
                    progressIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.DOWNLOADING");
                    progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", key);
                    progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", to);
                    broadcastManager.sendBroadcast(progressIntent);
                }
            }
            // This begins a new if chain; a DOWNLOADING broadcast matches none of its branches, so
            // nothing below runs for it.
            if ("com.exampledev.lguagnezoffln.FileDownloader.broadcast.DOWNLOADED".equals(action))
            {
                // downloaded
                String from = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                if (from == null || from.length() <= 0)
                {
                    // empty URI
                }
                else if (isCurrentFile || cache.containsKey(from))
                {
                    // we are caching this file (or we requested to cache, it might have
                    // changed while creating the task)
                    String to = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.TO_PATH");
                    // The flag is set before the status, so it is already in place when the status
                    // change is reported.
                    cache.setItemFlag(from, true);
                    cache.setItemStatus(from, CacheItem.CacheStatus.DOWNLOADED);

                    // do we need to autoplay this file?
					if (intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.AUTOPLAY", false))
					{
						PendingIntent autoplayIntent = intent.getParcelableExtra(
								"com.exampledev.lguagnezoffln.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null)
						{
							try
							{
								autoplayIntent.send();
							}
							catch (PendingIntent.CanceledException ignore)
							{
							}
						}
					}

                    // Computed before the key is removed below, because the removal would make
                    // isPendingDownload return false.
                    boolean decreaseCount = (isCurrentFile || isPendingDownload(from));

                    if (pendingDownloads != null)
                    {
                        pendingDownloads.remove(from);
                        if (pendingDownloads.isEmpty())
                            pendingDownloads = null;
                    }
                    broadcastDownloaded(from, to);
                    if (decreaseCount)
                        decreaseActiveDownloadCount();
                }

                // not for the current audio cache: update the cache file
                if (!isCurrentFile)
                {
                    // start the AudioCacheUpdater to mark the item as downloaded in
                    // the cache file it belongs to
                    String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                    String path = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.TO_PATH");
                    if (filename == null || filename.isEmpty() ||
                            key == null || key.isEmpty() ||
                            path == null || path.isEmpty()) return;

                    Intent updaterIntent = new Intent("com.exampledev.lguagnezoffln.AudioCacheUpdater.action.SET_DOWNLOADED",
                            null, getApplicationContext(), AudioCacheUpdater.class);
                    // put any "pass through" values
                    if (intent != null)
                        updaterIntent.putExtras(intent.getExtras());
                    updaterIntent.putExtra("com.exampledev.lguagnezoffln.extra.AUDIO_CACHE_FILENAME", filename);
                    updaterIntent.putExtra("com.exampledev.lguagnezoffln.extra.KEY", key);
                    updaterIntent.putExtra("com.exampledev.lguagnezoffln.extra.PATH", path);
                    // On Android 8.0 and later a service started this way must call
                    // startForeground shortly after starting.
                    ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                }
            }
            else if ("com.exampledev.lguagnezoffln.FileDownloader.broadcast.PROGRESS".equals(action))
            {
                // progress
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else if (isCurrentFile || cache.containsKey(key))
                {
                    // we are caching this file (or we requested to cache, it might have
                    // changed while creating the task)
                    long bytesProcessed = intent.getLongExtra("com.exampledev.lguagnezoffln.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.exampledev.lguagnezoffln.extra.TOTAL_BYTES", 0);

                    // update progress on notification with the file name part of the path
                    String to = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.TO_PATH");
                    if (to == null) to = "";
                    // Keeps the text after the last separator, for example "/data/audio/a.mp3"
                    // gives "a.mp3". A backslash is looked for only when there is no slash, and a
                    // path without either separator is used whole.
                    String filePart = to;
                    int i = filePart.lastIndexOf('/');
                    if (i < 0) i = filePart.lastIndexOf('\\');
                    if (i >= 0) filePart = filePart.substring(i+1);

                    // setProgress takes ints, so byte counts above Integer.MAX_VALUE (about 2 GiB)
                    // wrap when cast.
                    Notification notification =
                            getNotificationBuilder()
                                    .setContentText(filePart)
                                    .setProgress((int)totalBytes, (int)bytesProcessed, false)
                                    .build();
                    // Uses the same id as startForeground, so the foreground notification is
                    // updated in place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if ("com.exampledev.lguagnezoffln.FileDownloader.broadcast.CANCELLED".equals(action))
            {
                // cancelled
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else if (isCurrentFile || cache.containsKey(key))
                {
                    // we are caching this file (or we requested to cache, it might have
                    // changed while creating the task)

                    cache.setItemStatus(key, CacheItem.CacheStatus.CANCELLED);

                    boolean decreaseCount = (isCurrentFile || isPendingDownload(key));

                    if (decreaseCount)
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        decreaseActiveDownloadCount();
                    }
                }
            }
            else if ("com.exampledev.lguagnezoffln.FileDownloader.broadcast.ERROR".equals(action))
            {
                // error
                String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                if (key == null || key.length() <= 0)
                {
                    // empty key
                }
                else if (isCurrentFile || cache.containsKey(key))
                {
                    // we are caching this file (or we requested to cache, it might have
                    // changed while creating the task)

                    // set item status
                    cache.setItemStatus(key, CacheItem.CacheStatus.ERROR);

                    // broadcast error
                    String message = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0)
                    {
                        Intent progressIntent = new Intent();
                        progressIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.ERROR");
                        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.ERROR_MESSAGE", message);
                        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILE", key);
                        broadcastManager.sendBroadcast(progressIntent);
                    }
                    else broadcastError();

                    boolean decreaseCount = (isCurrentFile || isPendingDownload(key));

                    if (decreaseCount)
                    {
                        if (pendingDownloads != null)
                        {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty())
                                pendingDownloads = null;
                        }
                        decreaseActiveDownloadCount();
                    }
                }
            }
        }
    }

    // property names
    private final static String PROPERTY_NOTFOUND = "notfound_";

    // static methods
    static int getDefaultCacheSize ()
    {
        // Capacity passed to every AudioCacheMap this service creates.
        return 1024;
    }

    // cache map holder
    private static Map<String, AudioCacheMap> cacheMaps = null;

    // Ignores a null or empty filename; a null cache removes the entry for that filename.
    public static void registerCacheMap (String filename, AudioCacheMap cache)
    {
        // invalid filename
        if (filename == null || filename.length() <= 0)
            return;

        // create cache map if required
        if (cacheMaps == null)
            cacheMaps = new ConcurrentHashMap<>();

        // a null cache will just remove it from the holder
        if (cache != null)
            cacheMaps.put(filename, cache);
        else cacheMaps.remove(filename);
    }

    public static AudioCacheMap getCacheMap (String filename)
    {
        // invalid filename
        if (filename == null || filename.length() <= 0 ||
                cacheMaps == null)
            return null;

        return cacheMaps.get(filename);
    }

    // callbacks
    private CacheCallbacks.StatusListener statusListener;

    final void broadcastDeleted (String key, String path)
    {
        Intent progressIntent = new Intent();
        progressIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.DELETED");
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", key);
        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", path);
        broadcastManager.sendBroadcast(progressIntent);
    }

    final void broadcastErrorMessage (String file, String message)
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.exampledev.lguagnezoffln.extra.ERROR_MESSAGE", message);
        errorIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILE", file);
        broadcastManager.sendBroadcast(errorIntent);
    }

    final void broadcastError ()
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILE", "");
        broadcastManager.sendBroadcast(errorIntent);
    }

    final void broadcastCancelled (String filename)
    {
        Intent cancelledIntent = new Intent();
        cancelledIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.CANCELLED");
        cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelledIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(cancelledIntent);
    }

    final void broadcastLoaded (String filename)
    {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    private void broadcastAlreadyCached (String fromURI, String toPath)
    {
        Intent cachedIntent = new Intent();
        cachedIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.ALREADY_IN_CACHE");
        cachedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cachedIntent.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromURI);
        cachedIntent.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(cachedIntent);
    }

    // This listener is declared above the cache field on purpose: field initializers run in source
    // order, and the cache initializer passes this listener, which would still be null if it were
    // declared later.
    private AudioCacheMap.EntryRemovalListener entryRemovalListener = (key, path, deleted) -> {
        if (deleted)
        {
            broadcastDeleted(key, path);
        }
        else
        {
            broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
        }
    };

    final void broadcastDownloaded (String from, String to)
    {
        Intent progressIntent = new Intent();
        progressIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.DOWNLOADED");
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", from);
        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", to);
        broadcastManager.sendBroadcast(progressIntent);
    }

    // the "current" cache
    private AudioCacheMap cache = new AudioCacheMap(getDefaultCacheSize(), entryRemovalListener);
    // Empty, not null, means no cache file is selected.
    private String currentFilename = "";
    private String queuedFilename = "";

    // shows notifications
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private long lastChangeTime;
    private long lastSaveTime;
    private String savingFilename;
    // broadcast cache updates
    LocalBroadcastManager broadcastManager;
    /**
     * Receives broadcasts from the FileDownloader instance to update audio cache items
     * status as they change
     */
    private FileDownloaderReceiver downloaderReceiver;

    /**
     * Receives broadcasts from the AudioCacheSaver instance to refresh the
     * AudioCacheSaver status
     */
    private AudioCacheSaverReceiver saverReceiver;

    /**
     * Receives broadcasts from the AudioCacheLoader instance to refresh the
     * AudioCacheLoader status
     */
    private AudioCacheLoaderReceiver loaderReceiver;
    private String loadingFilename;

    /**
     * Receives broadcasts from the AudioCacheUpdater instance to refresh the
     * AudioCacheUpdater status
     */
    private AudioCacheUpdaterReceiver updaterReceiver;

    // number of foreground requests; the service leaves the foreground when it drops to 0
    private int activeDownloadCount;


    // Keys of downloads this service requested or saw start; null when there are none.
    private Set<String> pendingDownloads;

    // Every status change moves lastChangeTime, so the next saveIfChanged starts a save.
    private CacheCallbacks.StatusListener cacheStatusListener = (key, newStatus) -> {
        // cache status change
        lastChangeTime = System.currentTimeMillis();

        // post change
        Intent progressIntent = new Intent();
        progressIntent.setAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.STATUS_CHANGE");
        progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.STATUS", newStatus.name());
        progressIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILE", key);
        broadcastManager.sendBroadcast(progressIntent);

        if (statusListener != null)
            statusListener.onStatusChanged(key, newStatus);
    };

    // Static so the receiver can pass AudioCacheService.this. The flag is stored under "notfound_"
    // plus the filename, for example "notfound_lesson1", and is read by prefetchCache.
    private static void markNotFound (Context context, String filename)
    {
        // invalid name
        if (filename == null || filename.length() <= 0)
            return;

        // set "notfound" property
        SharedPreferences sh = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
        if (sh == null) return;
        SharedPreferences.Editor editor = sh.edit();
        if (editor == null) return;
        editor.putBoolean(PROPERTY_NOTFOUND + filename, true);
        editor.apply();
    }
    // The map is registered before the saver starts so it can be found by filename. savingFilename
    // is set first, so a second save of the same file is ignored until the saver replies.
    private void startSaver (String filename, AudioCacheMap cache)
    {
        // invalid filename
        if (filename == null || filename.length() <= 0)
            return;

        // invalid cache
        if (cache == null) return;

        // already saving
        if (filename.equals(savingFilename)) return;

        Intent serviceIntent = new Intent(this, AudioCacheSaver.class);

        // register cache
        registerCacheMap(filename, cache);

        // pass filename to AudioCacheSaver as extra
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
        savingFilename = filename;

        // start service here
        ContextCompat.startForegroundService(this, serviceIntent);
    }
    // Makes the map registered for filename the current cache. With no registered map, a fresh
    // empty map is registered and a load is started; items added before LOADED arrives go into
    // that map. With keepLoadedCache false, the previous current map is only replaced, so
    // switchCache saves it before calling this.
    private void selectCache (String filename, boolean keepLoadedCache)
    {
        // get cache instance, if possible
        AudioCacheMap savedCache = getCacheMap(filename);
        if (savedCache == null)
        {
            // need to load it from file and then set the cache

            // create an empty cache
            cache = new AudioCacheMap(getDefaultCacheSize(), entryRemovalListener);
            cache.statusListener = cacheStatusListener;

            // register cache
            registerCacheMap(filename, cache);

            startLoader(filename);
        }
        else
        {
            // assign it to cache
            savedCache.removalListener = entryRemovalListener;
            savedCache.statusListener = cacheStatusListener;

            // if the loaded cache isn't the same as savedCache, then savedCache needs to
            // be updated with the items from "cache"
            if (keepLoadedCache && cache != null && savedCache != cache)
                savedCache.merge(cache);

            cache = savedCache;
        }

        // set the current filename
        currentFilename = filename;
    }
    /**
     * Save the cache
     */
    private void saveIfChanged ()
    {
        // if no caching to do, return
        if (isChangedSinceSave())
        {
            startSaver(currentFilename, cache);
        }
    }

    // Both times start at 0, so nothing counts as changed until the first status change or load.
    private boolean isChangedSinceSave ()
    {
        return (lastChangeTime > lastSaveTime);
    }

    // One builder is reused, so content text set on it persists until replaced; download() resets
    // it to "". The channel id must match the channel created in onCreate.
    private NotificationCompat.Builder getNotificationBuilder ()
    {
        // creates a builder for a download notification
        // (can be updated with a filename later)
        if (notificationBuilder == null)
        {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Initializes or replaces the cache (for a given filename)
     *
     * @param filename: new file ID
     */
    public void switchCache (String filename)
    {
        // invalid filename
        if (filename.length() <= 0)
            return;

        // ignore if same filename
        if (cache != null)
        {
            if (filename.equals(currentFilename)) return;

            // no existing cache was specified: keep the loaded items
            if (currentFilename == null || currentFilename.length() <= 0)
            {
                selectCache(filename, true);
                return;
            }

            // register current cache map and start file saving
            registerCacheMap(currentFilename, cache);
            saveCache(currentFilename);
        }

        // start file loading
        selectCache(filename, false);
    }

    private void saveCache (String filename)
    {
        startSaver(filename, cache);
    }

    // A load of a filename equal to loadingFilename is ignored. loadingFilename is set before the
    // service starts and cleared by the loader receiver.
    final void startLoader (String filename)
    {
        // invalid filename
        if (filename == null || filename.length() <= 0)
            return;

        // already loading the same filename
        if (filename.equals(loadingFilename)) return;

        Intent serviceIntent = new Intent(this, AudioCacheLoader.class);

        // pass filename to AudioCacheLoader as extra
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
        loadingFilename = filename;

        // start service
        startService(serviceIntent);

        if (filename.equals(queuedFilename))
            queuedFilename = "";
    }

    // Merges a prefetched map into the current one. The prefetched map receives the current items
    // and becomes the current cache, registered under currentFilename. The prefetched file is then
    // deleted, marked not found so it is not prefetched again, and dropped from the holder.
    // Returns false for an empty name, the current file, or a map that is not registered.
    private boolean mergeAndDeletePrefetchedCache (String filename)
    {
        // invalid name
        if (filename == null || filename.length() <= 0)
            return false;

        // do not merge if we switched to that cache while prefetch was in progress
        if (filename.equals(currentFilename)) return false;

        AudioCacheMap prefetchedCache = getCacheMap(filename);
        if (prefetchedCache == null) return false;

        // merge with the current cache
        prefetchedCache.removalListener = entryRemovalListener;
        prefetchedCache.statusListener = cacheStatusListener;
        if (prefetchedCache != this.cache)
        {
            // merge old cache with new cache
            if (this.cache != null)
                prefetchedCache.merge(this.cache);
            this.cache = prefetchedCache;
        }

        // register cache
        registerCacheMap(currentFilename, this.cache);

        // delete file
        File file = getFileStreamPath(filename);
        String path = file.getAbsolutePath();
        if (file.exists())
        {
            // The deletion result is not used.
            FileDeleteTask task = new FileDeleteTask(success -> {
                // do nothing
            });
            task.execute(path);
        }

        // mark as not found
        markNotFound(this, filename);

        // unregister cache
        cacheMaps.remove(filename);

        return true;
    }

    public void setItemSize (String key, int size)
    {
        if (cache != null) cache.setItemSize(key, size);
    }

    public void setItemStatus (String key, CacheItem.CacheStatus status)
    {
        if (cache != null) cache.setItemStatus(key, status);
    }

    public void setItemSizeAndStatus (String key, int size, CacheItem.CacheStatus status)
    {
        if (cache != null) cache.setItemSizeAndStatus(key, size, status);
    }

    public void setItemFlag (String key, boolean flag)
    {
        if (cache != null) cache.setItemFlag(key, flag);
    }

    public String getItemPath (String key)
    {
        return (cache != null) ? cache.getItemPath(key) : "";
    }

    public String getItemName (String key)
    {
        return (cache != null) ? cache.getItemName(key) : "";
    }

    public String getCacheDirectory ()
    {
        return (cache != null) ? cache.getDirectory() : "";
    }

    @Override
    public void onCreate ()
    {
        // the service will be used to cache audio data
        super.onCreate();

        // Receivers are registered with LocalBroadcastManager, so only broadcasts sent within this
        // process reach them.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // connectivity checks and cached files go through this app's context
        NetworkUtils.setContext(this);
        AudioCacheMap.setDirectory(new File(getCacheDir(), "audio_cache").getAbsolutePath());

        // create notification channel
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on Android 8.0 and later. IMPORTANCE_LOW posts without
        // sound, and VISIBILITY_SECRET hides it on the lock screen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // subscribe to status changes
        if (cache == null || cache == AudioCacheMap.EMPTY)
        {
            // create an empty cache
            cache = new AudioCacheMap(getDefaultCacheSize(), entryRemovalListener);
        }
        cache.statusListener = cacheStatusListener;

        // listen to downloader updates
        if (downloaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.exampledev.lguagnezoffln.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            broadcastManager.registerReceiver(downloaderReceiver, filter);
        }

        // listen to saver updates
        if (saverReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            broadcastManager.registerReceiver(saverReceiver, filter);
            savingFilename = "";
        }

        // listen to loader updates
        if (loaderReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            broadcastManager.registerReceiver(loaderReceiver, filter);
            loadingFilename = "";
        }

        // listen to updater updates
        if (updaterReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            broadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    // unregisters listeners
    @Override
    public void onDestroy ()
    {
        // Receivers are unregistered before the final save, so the saver's reply after destruction
        // reaches no receiver of this instance and lastSaveTime is not updated.
        if (downloaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null)
        {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null)
        {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null)
        {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // save any updates
        saveIfChanged();

        // do not listen to cache updates
        if (cache != null)
        {
            cache.statusListener = null;
            cache.removalListener = null;
        }
        cache = null;

        super.onDestroy();
    }

    // Returning true makes the system call onRebind when a client binds again.
    @Override
    public boolean onUnbind (Intent intent)
    {
        return true;
    }

    //
    //========================================================================
    // Prefetching
    //========================================================================
    //

    public void prefetchCache (String filename)
    {
        if (filename.length() > 0)
        {
            boolean isNotFound = false;
            if (filename.length() > 0)
            {
                // check if "notfound" property is set
                SharedPreferences sh = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (sh != null)
                {
                    isNotFound = sh.getBoolean(PROPERTY_NOTFOUND + filename, false);
                }
            }

            // if this is the current filename (or it was
            // marked as not found), ignore the request
            if (!isNotFound && !filename.equals(currentFilename))
            {
                // intent for prefetching a cache from its filename
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.exampledev.lguagnezoffln.extra.FILENAME", filename);
                loaderIntent.putExtra("com.exampledev.lguagnezoffln.extra.MERGE_AND_DELETE", true);
                startService(loaderIntent);
            }
        }
    }

    //
    //========================================================================
    // Downloading
    //========================================================================
    //

    /**
     * Downloads the file in a background service.
     * As long as the file is downloading, its status will be set to DOWNLOADING.
     * Once the file has downloaded successfully, its status will be set to DOWNLOADED.
     * Files already in the cache are not downloaded again.
     *
     * @param fromURI - URI to download
     * @return true if the download was initiated, false otherwise
     */
    public boolean download (String fromURI)
    {
        return download(fromURI, false, false, null);
    }

    /**
     * Downloads the file in a background service.
     * As long as the file is downloading, its status will be set to DOWNLOADING.
     * Once the file has downloaded successfully, its status will be set to DOWNLOADED.
     * Files already in the cache are not downloaded again if <code>overwrite</code> is false.
     *
     * @param fromURI   - URI to download
     * @param overwrite - whether the file should be downloaded again if it already exists
     * @param autoplay  - whether autoplayIntent should be sent once the file is downloaded
     * @return true if the download was initiated, false otherwise
     */
    @SuppressWarnings ("UnusedReturnValue")
    public boolean download (String fromURI, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
    {
        // check for pending download (just in case)
        if (isPendingDownload(fromURI))
            return true;

        // show a notification
        Notification notification =
                getNotificationBuilder()
                        .setContentText("")
                        .build();
        showForegroundNotification(notification);

        // invalid test
        if (cache == null || fromURI == null || fromURI.length() <= 0)
        {
            decreaseActiveDownloadCount();
            return false;
        }

        // is the item is available and already cached
        if (!overwrite && cache.isCached(fromURI))
        {
            String path = cache.getItemPath(fromURI);

            // if item was cached in path, verify it still exists: if not, restart
            // the download
            if ((new File(path)).exists())
            {
                cache.setItemStatus(fromURI, CacheItem.CacheStatus.READY);

                // broadcast ALREADY_IN_CACHE for files that are already cached
                broadcastAlreadyCached(fromURI, path);
                decreaseActiveDownloadCount();
                return true;
            }
        }

        // no network
        if (!NetworkUtils.isNetworkAvailable())
        {
            decreaseActiveDownloadCount();
            return false;
        }

        // update cache
        cache.setItemStatus(fromURI, CacheItem.CacheStatus.QUEUED);

        // creates output directory
        new File(cache.getDirectory()).mkdirs();

        // select file output name
        String path = cache.createItemPath(fromURI);
        cache.setItemPath(fromURI, path);

        // creates a task
        Intent serviceIntent = new Intent(this, FileDownloader.class);

        // sets extras for parameters
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromURI);
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", cache.getItemPath(fromURI));
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.ACCEPT_HEADER", "audio/*");
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.AUTOPLAY", autoplay);
        // Ties the result to the cache file selected now; FileDownloaderReceiver compares it with
        // currentFilename when the result arrives.
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.AUDIO_CACHE_FILENAME", currentFilename);
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.TIMESTAMP", System.currentTimeMillis());

        // pending intent
        if (autoplayIntent != null)
        {
            serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.AUTOPLAY_INTENT", autoplayIntent);
        }

        // always false
        serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.OVERWRITE", false);

        // do not download html files
        ArrayList<String> list = new ArrayList<>();
        list.add("text/html");
        serviceIntent.putStringArrayListExtra("com.exampledev.lguagnezoffln.extra.UNACCEPTABLE_MIME_TYPES", list);

        // starts service
        startService(serviceIntent);

        // save key
        addPendingDownload(fromURI);
        return true;
    }

    /**
     * Deletes the file from the cache.
     * Since this may take some time to complete, the operation is done in a background task.
     * Once the file has been deleted, the item status is set to READY.
     *
     * @param key key
     */
    public boolean deleteCacheItem (String key)
    {
        // Deletion is refused when no network is available or the item is not cached.
        if (cache == null || key == null || key.length() <= 0 || !NetworkUtils.isNetworkAvailable() ||
                !cache.isCached(key))
            return false;

        // begins deletion
        final String path = cache.getItemPath(key);
        // An empty or null path returns true without changing the item.
        if (path != null && path.length() > 0)
        {
            // this may take some time, so use a background task to delete the file
            if ((new File(path)).exists())
            {
                // create deletion task
                FileDeleteTask task = new FileDeleteTask(success -> {
                    // The callback reads the cache field when it runs, so it updates whichever map
                    // is current at that time.
                    if (success)
                    {
                        // it may have been modified in the meantime
                        cache.setItemFlag(key, false);
                        cache.setItemStatus(key, CacheItem.CacheStatus.READY);
                        broadcastDeleted(key, path);
                    }
                    else
                    {
                        broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                    }
                });
                task.execute(path);
            }
            else
            {
                // file is already gone: just update the cache
                cache.setItemFlag(key, false);
                cache.setItemStatus(key, CacheItem.CacheStatus.READY);
            }
        }

        return true;
    }

    /**
     * Asks the FileDownloader to cancel a queued or running download.
     *
     * @param key key
     */
    public void cancelDownload (String key)
    {
        // Only QUEUED or DOWNLOADING items are cancelled; the count and pending set are updated
        // when the CANCELLED broadcast arrives.
        if (cache == null || key == null || key.length() <= 0) return;
        CacheItem.CacheStatus status = cache.getItemStatus(key);
        if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING)
        {
            // intent
            Intent serviceIntent = new Intent("com.exampledev.lguagnezoffln.FileDownloader.action.CANCEL", null,
                    getApplicationContext(), FileDownloader.class);

            serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", key);
            serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.TIMESTAMP", System.currentTimeMillis());
            serviceIntent.putExtra("com.exampledev.lguagnezoffln.extra.AUDIO_CACHE_FILENAME", currentFilename);
            startService(serviceIntent);
        }
    }

    final boolean isPendingDownload (String key)
    {
        // A null key is never pending.
        return (pendingDownloads != null && key != null &&
                pendingDownloads.contains(key));
    }

    private void addPendingDownload (String key)
    {
        // ArraySet keeps the small set of pending keys compact.
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(key);
    }

    // Pairs with showForegroundNotification. For example, two downloads raise the count to 2; the
    // first result lowers it to 1 and the notification stays; the second brings it to 0, which
    // saves changes and removes the notification. The value is clamped so it never goes below 0.
    private void decreaseActiveDownloadCount ()
    {
        if (--activeDownloadCount <= 0)
        {
            // save updates
            activeDownloadCount = 0;
            saveIfChanged();

            // remove foreground service
            stopForeground(true);
        }
    }

    // Every call adds one to the count. Calling startForeground again with the same id replaces
    // the notification shown.
    private void showForegroundNotification (Notification notification)
    {
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Gets a cached item.
     *
     * @param key key
     * @return a cached item corresponding to the given key,
     * or {@code CacheItem.empty()} if there is no cache
     */
    @SuppressWarnings ("unused")
    public CacheItem getCacheItem (String key)
    {
        return (cache != null) ? cache.getItem(key) : CacheItem.empty();
    }

    /**
     * Tells if a key is in the cache.
     *
     * @param key key
     * @return true if the key is in the cache, false otherwise
     */
    @SuppressWarnings ("unused")
    public boolean containsItem (String key)
    {
        return cache != null && cache.containsKey(key);
    }

    /**
     * Tells if an item is cached.
     *
     * @param key key
     * @return true if the item is cached, false otherwise
     */
    public boolean isCached (String key)
    {
        return cache != null && cache.isCached(key);
    }

    @Override
    public IBinder onBind (Intent intent)
    {
        // A new binder is returned for each bind.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onLowMemory ()
    {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved (Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);
    }

    // The intent and its action must not be null. START_NOT_STICKY means the service is not
    // recreated after being killed unless new start intents arrive.
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // handles the START, SAVE_CACHE, LOAD_CACHE, SET_ITEM, DOWNLOAD and DELETE actions
        String action = intent.getAction();

        if (action.equals("com.exampledev.lguagnezoffln.AudioCache.action.START"))
        {
        }
        else if (action.equals("com.exampledev.lguagnezoffln.AudioCache.action.SAVE_CACHE"))
        {
            // get the extra "filename"
            String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
            if (filename == null || filename.length() <= 0)
            {
                // filename not passed: use current
                filename = (currentFilename != null && currentFilename.length() > 0) ?
                        currentFilename : "";
            }

            // With ONLY_IF_CHANGED set, the save happens only after a change since the last
            // successful save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.ONLY_IF_CHANGED", false);

            if (!onlyIfChanged || isChangedSinceSave())
                saveCache(filename);
        }
        else if (action.equals("com.exampledev.lguagnezoffln.AudioCache.action.LOAD_CACHE"))
        {
            // get the extra "filename"
            String filename = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILENAME");
            if (filename == null || filename.length() <= 0)
            {
                // filename not passed: use current
                filename = (currentFilename != null && currentFilename.length() > 0) ?
                        currentFilename : "";
            }
            // Loading alone does not switch caches; the LOADED broadcast selects the map only when
            // the filename equals currentFilename.
            startLoader(filename);
        }
        else if (action.equals("com.exampledev.lguagnezoffln.AudioCache.action.SET_ITEM"))
        {
        }
        else if (action.equals("com.exampledev.lguagnezoffln.AudioCache.action.DOWNLOAD"))
        {
            // download item
            String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra(
                    "com.exampledev.lguagnezoffln.extra.AUTOPLAY_INTENT");

            download(key, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.exampledev.lguagnezoffln.AudioCache.action.DELETE"))
        {
            // delete item
            String key = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
            deleteCacheItem(key);
        }

        return Service.START_NOT_STICKY;
    }
}
