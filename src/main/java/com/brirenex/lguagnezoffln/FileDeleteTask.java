/*
 * Runs File.delete for the first path on a background thread and passes its result to the callback
 * on the main thread.
 */
package com.brirenex.lguagnezoffln;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread, then answers the callback on the main thread.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
    public interface Callback
    {
        void onDeleted (boolean success);
    }

    private final Callback callback;

    public FileDeleteTask (Callback callback)
    {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground (String... paths)
    {
        // Only paths[0] is used; delete answers false when the file is missing or could not be
        // removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute (Boolean success)
    {
        // AsyncTask runs this on the main thread, so the callback may touch views.
        callback.onDeleted(success);
    }
}
