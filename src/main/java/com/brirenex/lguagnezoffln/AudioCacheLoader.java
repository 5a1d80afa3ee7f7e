/*
 * Loads a saved cache map on the IntentService worker thread, one request at a time. read opens
 * the app-private file and parses it with AudioCacheMap.readFrom. onHandleIntent then registers
 * the result with AudioCacheService, unless the service was destroyed meanwhile. Every outcome
 * ends in exactly one local broadcast. The cancelled flag is the only state shared between the
 * main thread (onDestroy) and the worker.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map saved in the app file FILENAME, registers it under that name
 * (AudioCacheService.registerCacheMap) and answers LOADED, FILE_NOT_FOUND, ERROR or CANCELLED,
 * passing the request's extras (FILENAME, MERGE_AND_DELETE) through.
 */
public class AudioCacheLoader extends IntentService
{
    /**
     * volatile because onDestroy writes it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader ()
    {
        super("AudioCacheLoader");
    }

    static AudioCacheMap read (Context context, String filename) throws IOException
    {
        try (InputStream in = context.openFileInput(filename))
        {
            return AudioCacheMap.readFrom(in);
        }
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
        String action;
        try
        {
            AudioCacheMap cache = read(this, filename);
            // Checked after the read, so a stop during a slow read discards the map instead of
            // registering it; the file itself is left untouched.
            if (cancelled)
            {
                action = "com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.CANCELLED";
            }
            else
            {
                AudioCacheService.registerCacheMap(filename, cache);
                action = "com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.LOADED";
            }
        }
        catch (FileNotFoundException e)
        {
            // A missing file is reported apart from other read failures; this catch must stay
            // ahead of the IOException one because FileNotFoundException is a subclass of it.
            action = "com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            action = "com.exampledev.lguagnezoffln.AudioCacheLoader.broadcast.ERROR";
        }

        Intent broadcast = new Intent(action);
        // A receiver only matches if its filter also lists CATEGORY_DEFAULT, since every category
        // of a broadcast must appear in the filter.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies all request extras, so receivers can tell which FILENAME the answer belongs to.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
