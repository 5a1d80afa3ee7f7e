/*
 * Downloads one file per queued request on the IntentService worker thread and reports each stage
 * through app-local broadcasts: DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR.
 * onHandleIntent reads the request extras and calls downloadFile, which resolves the target path,
 * holds a wifi lock and runs Downloader.download with a ProgressListener. CANCEL requests are
 * handled at once in onStartCommand on the main thread. They set the shared volatile cancelled
 * flag and the listener's flag, and the listener's onProgress returns that flag to stop the
 * download. The fields fromUri and timestamp describe the current download so a cancel can be
 * matched against it.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Checked in onStartCommand, where the cancel is acted on, and in onHandleIntent, where the
     * queued copy is skipped.
     */
    private static final String ACTION_CANCEL = "com.exampledev.lguagnezoffln.FileDownloader.action.CANCEL";

    /**
     * Set in onCreate, so every broadcast method needs onCreate to have run first.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the main thread writes it in onStartCommand and onDestroy while the worker
     * thread reads it in onHandleIntent.
     */
    private volatile boolean cancelled;

    /**
     * Written by onHandleIntent for the request being handled and read by onStartCommand to decide
     * whether a cancel applies; 0 means no timestamp was given.
     */
    private volatile long timestamp;
    private volatile String fromUri;

    /**
     * Replaced for each download; onStartCommand and onDestroy set its cancelled flag so the
     * running download sees the request.
     */
    ProgressListener progress;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file after a download or when it already exists and overwrite is false.
     * Returns null if either argument is null or an IOException occurs, after an ERROR broadcast.
     * Throws when a directory target gives no usable file name.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMime, boolean overwrite, Intent originalIntent) {
        File result = null;

        if (fromUri != null && toPath != null) {
            File toFile = new File(toPath);
            if (toFile.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                toFile = new File(toFile, filename);
            }
            // An existing file with overwrite false is returned as the result without any network
            // access or DOWNLOADING broadcast.
            if (overwrite || !toFile.exists()) {

                // acquire a wifi lock for the duration of the download.
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
                try {
                    if (wifiLock != null) {
                        // Not reference counted, so the single release in finally undoes the
                        // acquire however it went.
                        wifiLock.setReferenceCounted(false);
                        try {
                            // A device that refuses the lock still downloads, just without it.
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            // just print the stack trace.
                            e.printStackTrace();
                        }
                    }

                    // broadcast that we're downloading a file
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.DOWNLOADING");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    if (originalIntent != null) {
                        // The caller's extras are copied first so receivers can match the
                        // broadcast to their request; the next two extras then replace any
                        // same-named ones, putting in the resolved absolute path.
                        broadcast.putExtras(originalIntent.getExtras());
                    }
                    broadcast.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromUri);
                    broadcast.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", toFile.getAbsolutePath());
                    broadcastManager.sendBroadcast(broadcast);

                    // report progress and allow cancellation while downloading.
                    progress = new ProgressListener(fromUri, new Intent(originalIntent));
                    Downloader.download(fromUri, toFile, acceptHeader, unacceptableMime, progress);
                    result = toFile;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage(), originalIntent);
                } finally {

                    // release any wifi locks
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            } else {
                result = toFile;
            }
        }
        return result;
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.CANCELLED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcast.putExtras(originalIntent);
        }
        broadcast.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            broadcast.putExtras(originalIntent);
        }
        broadcast.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromUri);
        broadcast.putExtra("com.exampledev.lguagnezoffln.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Marks both flags so a download still running on the worker thread stops at its next
        // onProgress call.
        cancelled = true;

        // tell the progress handler that we're cancelled.
        ProgressListener progress = this.progress;
        if (progress != null) {
            progress.cancelled = true;
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time, in the order the requests were queued.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // a CANCEL was answered in onStartCommand: there is nothing to download for it.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
        // Defaults to 0, which onStartCommand treats as matching a cancel of any age.
        timestamp = intent.getLongExtra("com.exampledev.lguagnezoffln.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMime = intent.getStringArrayListExtra("com.exampledev.lguagnezoffln.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the request does not say otherwise.
        boolean overwrite = intent.getBooleanExtra("com.exampledev.lguagnezoffln.extra.OVERWRITE", true);
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
        } else {
            File download = downloadFile(fromUri, toPath, acceptHeader, unacceptableMime, overwrite, intent);

            // if the download was cancelled, don't send any file name back.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            } else if (download != null) {

                // broadcast that we've downloaded the file
                Intent broadcast = new Intent();
                broadcast.setAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.DOWNLOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcast.putExtras(intent.getExtras());
                }
                broadcast.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromUri);
                broadcast.putExtra("com.exampledev.lguagnezoffln.extra.TO_PATH", download.getAbsolutePath());
                broadcastManager.sendBroadcast(broadcast);
            }
        }
    }

    /**
     * Runs on the main thread, so a cancel is handled here while the worker thread may still be
     * inside Downloader.download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String fromUri = intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.exampledev.lguagnezoffln.extra.TIMESTAMP", 0);

                // a cancel request with a timestamp older than the current download is ignored.
                boolean timestampOk = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;

                // the current download is cancelled when both its URI and timestamp match.
                // if no URI is specified, we cancel whatever is currently pending.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampOk)) {
                    cancelled = true;

                    // tell the progress handler that we're cancelled, if we have one.
                    ProgressListener progress = this.progress;
                    if (progress != null) {
                        progress.cancelled = true;
                    }

                    // transmit a message that we've cancelled.
                    broadcastCancelled(this.fromUri, intent);
                    // Stopping the service also runs onDestroy, which sets the same flags again.
                    stopSelf();
                }
            }
        }
        // Cancel intents also go to super, so they are queued for onHandleIntent, which skips them.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Per-download callback for Downloader. It turns progress into PROGRESS broadcasts and tells
     * the download to stop through the return value of onProgress.
     */
    final class ProgressListener implements Downloader.ProgressListener {
        private String fromUri;
        private Intent intent;
        boolean cancelled;
        private long totalBytes;

        ProgressListener(String fromUri, Intent intent) {
            this.fromUri = fromUri;
            this.intent = intent;
        }

        @Override
        public final int getBufferSize() {
            // For example, 100 MB gives a 5 MB buffer and 10 MB gives the 2 MB floor; before
            // setTotalBytes is called, totalBytes is 0, so the buffer is also 2 MB.
            return Math.max((int) (totalBytes * 0.05), 2 * 1024 * 1024); // 5% of file, at least 2MB.
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            if (!cancelled) {
                Intent broadcast = new Intent();
                broadcast.setAction("com.exampledev.lguagnezoffln.FileDownloader.broadcast.PROGRESS");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    broadcast.putExtras(intent.getExtras());
                }
                broadcast.putExtra("com.exampledev.lguagnezoffln.extra.FROM_URI", fromUri);
                broadcast.putExtra("com.exampledev.lguagnezoffln.extra.PROGRESS_BYTES", progressBytes);
                broadcast.putExtra("com.exampledev.lguagnezoffln.extra.TOTAL_BYTES", totalBytes);
                FileDownloader.this.broadcastManager.sendBroadcast(broadcast);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            // Used both to size the buffer and as the TOTAL_BYTES extra of each PROGRESS
            // broadcast.
            this.totalBytes = totalBytes;
        }

    }
}
