/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one queued request at
 * a time, and reports each outcome as a local broadcast. The intent's action picks the branch in
 * onHandleIntent: loading goes through loadPlaylist, expanding builds a new playlist from the
 * current one plus string-array resources, and saving goes through savePlaylist. Each step records
 * a PlaylistStatus both in a field and in SharedPreferences, so the static isLoading, isSaving and
 * isExpanding checks can read it from any ContextWrapper. The static currentPlaylist is shared by
 * these paths: a successful load or expand replaces it, and expand and save read it, so a load or
 * setCurrentPlaylist has to come first. Cancel requests are acted on in onStartCommand on the main
 * thread, before they are queued, by flagging and cancelling the live loader and expander.
 */
package com.brirenex.lguagnezoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1590744249_480fff3a7f_PlaylistManager extends IntentService {
    /**
     * Action strings share the prefix from getActionPrefix, so senders and onHandleIntent compare
     * identical values.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * Broadcast actions go out through LocalBroadcastManager, so only receivers in this process
     * get them; each is sent with CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR =
        getActionPrefix() + "broadcast.ERROR";

    /**
     * Extra keys; the four RES_ID keys carry string-array resource ids read by the expand branch,
     * where a missing id defaults to 0.
     */
    private static final String EXTRA_PARAM_FILES = "com.example.offlineplayer.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PARAM_TITLES = "com.example.offlineplayer.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PARAM_DESCRIPTIONS =
        "com.example.offlineplayer.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PARAM_TRACK_TYPES = "com.example.offlineplayer.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PARAM_FILENAME = "com.example.offlineplayer.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS =
        "com.example.offlineplayer.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PARAM_STATUS = "com.example.offlineplayer.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PARAM_PLAYLIST_ID = "com.example.offlineplayer.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING =
        "com.example.offlineplayer.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * store and expander are volatile because onStartCommand and onDestroy on the main thread read
     * and cancel them while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader store;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel request in onStartCommand; the load branch checks it after loading and the
     * expand branch before reading resources.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives this service instance and is shared with the static getter and
     * setter.
     */
    private static Playlist currentPlaylist;
    /**
     * broadcastError and the not-loaded broadcast send this status's name, so setStatus must run
     * before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1590744249_480fff3a7f_PlaylistManager() {
        super("Audioplayer_1590744249_480fff3a7f_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load from this intent
     * accepts a file of any age; without the extra, onHandleIntent would use one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1590744249_480fff3a7f_PlaylistManager.class);
        intent.putExtra(EXTRA_PARAM_FILENAME, fileName);
        intent.putExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. On cancel
     * no status is set here; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // now is read before load runs, so the time spent loading doesn't add to the
                // file's age.
                long now = System.currentTimeMillis();
                store.load(this, fileName);
                if (store.isCancelled()) {
                    return playlist;
                }
                if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // Example: with maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before now,
                // periodSinceSave is 90,000,000, over the limit, so the status is STALE; a
                // timestamp after now gives a negative period and is STALE too.
                long periodSinceSave = now - store.timestamp;
                // 0 or negative means no time limit
                if ((maxAgeMillis > 0)
                        && ((periodSinceSave < 0) || (periodSinceSave > maxAgeMillis))) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // The file is read only when fresh, and AudioService is told of the playlist
                    // before onHandleIntent broadcasts it.
                    playlist = store.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // NOT_FOUND, STALE and ERROR_LOADING from this method leave onHandleIntent's
                // success flag true, so they reach receivers as PLAYLIST_NOT_LOADED carrying the
                // status name, not as BROADCAST_ERROR.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the preferences file saveStatus writes, giving UNKNOWN when no status is stored; a
     * stored name that isn't a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
            "com.example.offlineplayer.Audioplayer_1590744249_480fff3a7f.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    public static String getActionPrefix() {
        return "com.example.offlineplayer.Audioplayer_1590744249_480fff3a7f.PlaylistManager.";
    }

    /**
     * Lets callers supply the playlist that expand and save work on without going through a load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Success ends in SAVED and PLAYLIST_SAVED; a null playlist, a null or empty name, or an
     * IOException ends in ERROR_SAVING and BROADCAST_ERROR with the file name.
     */
    private void savePlaylist(Playlist content, String fileName) {
        boolean error = true;
        if (!(content == null) && !(fileName == null) && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces store, so a cancel arriving now acts on this save's loader;
            // onDestroy leaves it alone while status is SAVING.
            store = new Playlist.PlaylistLoader(content);
            if (store == null) {
                return;
            }
            try {
                store.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                error = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * commit writes synchronously, so static readers in other components see the new status once
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
            "com.example.offlineplayer.Audioplayer_1590744249_480fff3a7f.PlaylistManager", MODE_PRIVATE);
        if (!(prefs == null)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (!(editor == null)) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the current status name with whichever of file name and playlist id is non-null; load
     * and save errors pass a file name, expand errors a playlist id.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_PARAM_STATUS, status.name());
        if (!(fileName == null))
            intent.putExtra(EXTRA_PARAM_FILENAME, fileName);
        if (!(playlistId == null))
            intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(
            intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both checks report busy
     * during an expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.LOADING ||
            currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return currentStatus == PlaylistStatus.SAVING ||
            currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, since each branch of onHandleIntent can broadcast.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save runs, the loader in store is left alone so the write isn't cut short; the
        // expander is cancelled either way.
        if (!(status == PlaylistStatus.SAVING)) {
            // Cancel the loading operation if any
            if (!(store == null) && (store.isPending() || store.isRunning())) {
                store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Cancel the expanding operation if any
        if (!(expander == null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!(intent == null)) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is set before work starts, so static isLoading checks see the request as
                // in progress.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // Without the extra the limit is 24*60*60*1000 = 86,400,000 ms, one day.
                long maxAgeMillis = intent.getLongExtra(
                    EXTRA_PARAM_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                boolean success = true;
                Playlist playlist = null;
                if (!(fileName == null) && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillis);
                    // Checked after loadPlaylist returns, so a cancel during the load overrides
                    // whatever status it set; a cancelled expander from an earlier expand also
                    // counts.
                    if (cancelled || !(store == null) && store.isCancelled() ||
                        !(expander == null) && expander.isCancelled()) {
                        success = false;
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                    }
                } else {
                    // A null or empty file name skips loading and goes straight to BROADCAST_ERROR
                    // with ERROR_LOADING.
                    success = false;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (success) {
                    if (!(playlist == null)) {
                        Intent playlistLoadedEvent = new Intent();
                        playlistLoadedEvent.setAction(BROADCAST_PLAYLIST_LOADED);
                        playlistLoadedEvent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced before broadcasting, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        playlistLoadedEvent.putExtra(EXTRA_PARAM_FILENAME, fileName);
                        playlistLoadedEvent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(
                            playlistLoadedEvent);
                    } else {
                        Intent playlistNotLoadedEvent = new Intent();
                        playlistNotLoadedEvent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedEvent.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoadedEvent.putExtra(EXTRA_PARAM_STATUS, status.name());
                        playlistNotLoadedEvent.putExtra(EXTRA_PARAM_FILENAME, fileName);
                        broadcaster.sendBroadcast(
                            playlistNotLoadedEvent);
                    }
                } else {
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfter;
                Playlist expanded = null;
                // Works from the static currentPlaylist; if none has been loaded or set, the
                // branch ends with ERROR_EXPANDING and no playlist id.
                Playlist content = currentPlaylist;
                String playlistId = null;
                if (!(content == null)) {
                    playlistId = content.id;
                    // An id of 0, or one that isn't a string-array resource, makes getStringArray
                    // throw Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_PARAM_FILES, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_PARAM_TITLES, 0);
                    int descriptionsResId =
                        intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS, 0);
                    int trackTypesResId =
                        intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES, 0);
                    String saveFileName = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                    // Saving after expanding needs the boolean extra set and a file name other
                    // than the empty string.
                    saveAfter = !"".equals(saveFileName) && intent.getBooleanExtra(
                        EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);
                    // A cancel received earlier stops the branch before any resources are read and
                    // reports the current playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, content.id);
                        return;
                    } else if (!(content == null)) {
                        Resources resources = getResources();
                        if (!(resources == null)) {
                            expander = new Playlist.
                                PlaylistExpander(content.id,
                                content.title);
                            if (!(expander == null)) {
                                String[] files = resources.
                                    getStringArray(filesResId);
                                String[] titles = resources.
                                    getStringArray(titlesResId);
                                String[] descriptions = resources.
                                    getStringArray(descriptionsResId);
                                String[] trackTypes = resources.
                                    getStringArray(trackTypesResId);
                                // The expander starts from the current playlist's id and title and
                                // copies its author and description; the arrays go in the order
                                // files, titles, descriptions, track types.
                                expander.author = content.author;
                                expander.description = content.description;
                                expanded = expander.addTracks(files, titles, descriptions,
                                    trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expand reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (!(expander == null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (!(expanded == null)) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService hears of the expanded playlist before currentPlaylist is
                        // replaced and broadcast; a requested save comes last and moves status
                        // from EXPANDED to SAVING, then SAVED or ERROR_SAVING.
                        AudioService.onPlaylistExpanded(expanded);
                        if (!(expanded == null)) {
                            Intent playlistExpandedEvent = new Intent();
                            playlistExpandedEvent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedEvent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            playlistExpandedEvent.putExtra(EXTRA_PARAM_PLAYLIST_ID, expanded.id);
                            broadcaster.sendBroadcast(
                                playlistExpandedEvent);
                        }
                        if (saveAfter) {
                            savePlaylist(expanded, saveFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its inputs are valid, or ERROR_SAVING when
                // the playlist or name is missing.
                setStatus(PlaylistStatus.SAVING);
                Playlist content = currentPlaylist;
                String fileName = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(content, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a cancel takes effect while an earlier
     * request is still being handled on the worker thread instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!(intent == null)) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (!(store == null)) {
                    store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (!(expander == null)) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still handed to super, which queues it; onHandleIntent does nothing
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
