/*
 * load splits on the item's type. A non-remote item goes to loadBundled, which answers before load
 * returns. A remote item is held in the pending fields, and its address is handed to the bound
 * AudioCacheService. The answer returns as a local broadcast that cacheReceiver matches to the
 * pending address, or as a failure from download or from binding. The service is bound and the
 * receiver registered on the first remote load, and both are kept until release.
 */
package com.brirenex.lguagnezoffln;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves an AudioItem to a playable local file. A bundled track (an asset) is copied to the
 * app's files once and answered at once; a remote track is downloaded through AudioCacheService,
 * so it is fetched once and then played from the cache. One track is loaded at a time: a new load
 * cancels the one still waiting.
 */
public class TrackLoader {

    /** Answers a load on the main thread. */
    public interface DownloadListener {

        void onResult(TrackResult trackResult);

        /** code is -1 when the track could not be loaded, -3 when its load was cancelled. */
        void onError(String message, int code);
    }

    static final int ERROR_FAILED = -1;
    static final int ERROR_CANCELLED = -3;
    /** The track type of a track fetched from the remote base address. */
    static final String TYPE_REMOTE = "remote";
    /** The setting that holds the remote base address; the string resource of that name is its default. */
    static final String SETTING_REMOTE_TRACK_BASE_URL = "remote_track_base_url";

    private final Context context;
    /** The bound cache; null until it is connected. */
    private AudioCacheService cache;
    /**
     * True from a successful bindService until release, also while the connection is still
     * pending, so a second load does not bind again.
     */
    private boolean bound;

    /**
     * The one waiting remote load: all three fields are set together in load and cleared together
     * by clearPending; a non-null pendingListener means a load is waiting.
     */
    private AudioItem pendingItem;
    private String pendingAddress;
    private DownloadListener pendingListener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof ServiceBinder)) {
                return;
            }
            cache = (AudioCacheService) ((ServiceBinder<?>) service).getService();
            if (pendingAddress != null) {
                download();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (pendingAddress == null) {
                return;
            }
            // Errors name the address in the FILE extra and answers in FROM_URI; DOWNLOADED and
            // ALREADY_IN_CACHE both take the branch below and hand over the cached file's path.
            if ("com.exampledev.lguagnezoffln.AudioCache.broadcast.ERROR".equals(intent.getAction())) {
                if (pendingAddress.equals(intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FILE"))) {
                    fail(ERROR_FAILED);
                }
            } else if (pendingAddress.equals(
                    intent.getStringExtra("com.exampledev.lguagnezoffln.extra.FROM_URI"))) {
                DownloadListener listener = pendingListener;
                // Clearing before calling the listener lets onResult start the next load without
                // that load being wiped.
                clearPending();
                listener.onResult(new TrackResult(
                        intent.getStringExtra("com.exampledev.lguagnezoffln.extra.TO_PATH")));
            }
        }
    };

    public TrackLoader(Context context) {
        this.context = context;
    }

    public void load(AudioItem item, DownloadListener listener) {
        // Only one load waits at a time: an earlier remote load is answered with ERROR_CANCELLED
        // before this one takes its place.
        if (pendingListener != null) {
            fail(ERROR_CANCELLED);
        }
        if (!TYPE_REMOTE.equals(item.type)) {
            loadBundled(item, listener);
            return;
        }
        pendingItem = item;
        pendingListener = listener;
        // The address is the base setting followed directly by the item's path, with no separator
        // added; e.g. a base ending in "/tracks/" and the path "a.mp3" give an address ending in
        // "/tracks/a.mp3".
        pendingAddress = PreferenceManager.getDefaultSharedPreferences(context).getString(
                SETTING_REMOTE_TRACK_BASE_URL, context.getString(R.string.remote_track_base_url))
                + item.path;
        if (cache != null) {
            download();
        } else if (!bound) {
            IntentFilter filter = new IntentFilter("com.exampledev.lguagnezoffln.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.exampledev.lguagnezoffln.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The receiver is registered before binding so no answer can be missed. The filter's
            // default category lets broadcasts that carry it match, since every category of an
            // intent must appear in the filter.
            LocalBroadcastManager.getInstance(context).registerReceiver(cacheReceiver, filter);
            bound = context.bindService(new Intent(context, AudioCacheService.class), connection,
                    Context.BIND_AUTO_CREATE);
            if (!bound) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
                fail(ERROR_FAILED);
            }
        }
    }

    /** Cancels the waiting load and lets go of the cache. */
    public void release() {
        if (pendingListener != null) {
            fail(ERROR_CANCELLED);
        }
        // bound guards the unregister and unbind, so a second release, or one before any remote
        // load, skips them.
        if (bound) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(cacheReceiver);
            context.unbindService(connection);
            bound = false;
            cache = null;
        }
    }

    private void loadBundled(AudioItem item, DownloadListener listener) {
        // Assets are copied to files/tracks/<path> once, and later loads find the file and skip
        // the copy; e.g. path "a/b.mp3" becomes files/tracks/a/b.mp3, which is why mkdirs runs on
        // the parent.
        File file = new File(new File(context.getFilesDir(), "tracks"), item.path);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream in = context.getAssets().open(item.path);
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            // A partial copy is deleted so the next load copies again instead of taking the
            // half-written file as present.
            file.delete();
            listener.onError(context.getString(R.string.unable_to_load_track, item.title), ERROR_FAILED);
            return;
        }
        listener.onResult(new TrackResult(file.getPath()));
    }

    private void download() {
        if (!cache.download(pendingAddress)) {
            fail(ERROR_FAILED);
        }
    }

    private void fail(int code) {
        // Copies the pending listener and item, then clears them, so onError may start a new load;
        // the message is chosen by code and formatted with the item's title.
        DownloadListener listener = pendingListener;
        AudioItem item = pendingItem;
        clearPending();
        listener.onError(context.getString(code == ERROR_CANCELLED ? R.string.track_load_cancelled
                : R.string.unable_to_load_track, item.title), code);
    }

    private void clearPending() {
        pendingItem = null;
        pendingAddress = null;
        pendingListener = null;
    }
}
