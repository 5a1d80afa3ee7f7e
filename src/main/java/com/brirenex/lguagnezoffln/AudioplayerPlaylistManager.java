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
 *
 * @see IntentService
 */
public class AudioplayerPlaylistManager extends IntentService {
    /**
     * One preferences file serves both the static readers and saveStatus, so the last status
     * outlives this service instance and can be read while no service is running.
     */
    private static final String SHARED_PREFS_PLAYLIST_MANAGER = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager";
    private LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and cancel requests must be seen by the worker.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This is static so the playlist survives the service stopping between intents. Save and
     * Expand both act on whatever is stored here.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Only ever set to true, so every later Load or Expand handled by this instance reports
     * cancellation.
     */
    private volatile boolean cancelled;

    private static final String SHARED_KEY_PLAYLIST_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public AudioplayerPlaylistManager() {
        super("Audioplayer_1590740351_c33a8d1ee9_PlaylistManager");
    }

    /**
     * Return an intent which can be used to invoke {@link AudioplayerPlaylistManager} to load the given playlist file.
     * @param context Context used to create the new intent.
     * @param filename The name of the file to load.
     * @return An intent which can be used to start {@link AudioplayerPlaylistManager} to load the given playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 turns the age check off. An intent without this extra gets the 24-hour default in
        // onHandleIntent instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // No age limit
        return intent;
    }

    /**
     * Load the given playlist file.
     *
     * @param filename       The name of the file to load.
     * @param maxAgeMilliSec Maximum age of file in milliseconds for loading to be permitted. If the file is older,
     *                       loading will fail. Pass <= 0 for no age limit.
     * @return The loaded playlist (may be null).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSec) {
        Playlist result = null;

        // A new loader per call lets cancel and onDestroy reach the operation that is currently
        // running.
        this.playlistStore = new Playlist.PlaylistLoader();
        if (this.playlistStore != null) {
            try {
                // The time is taken before opening, so time spent in open() does not add to the
                // file's age.
                long nowMilliSec = System.currentTimeMillis();

                this.playlistStore.load(this, filename);
                if (this.playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // If open() is cancelled, this returns null and leaves the caller's LOADING
                // status, so the caller's cancellation check decides what to report.
                if (!this.playlistStore.isCancelled() && !this.playlistStore.hasFailed()) {
                    long ageMilliSec = nowMilliSec - this.playlistStore.timestamp;
                    // Example: a 24 h limit is 86,400,000 ms and a file stamped 3 h ago has age
                    // 10,800,000, so it loads. A negative age from a future timestamp is rejected
                    // unless there is no limit.
                    if ((maxAgeMilliSec <= 0) || ((ageMilliSec >= 0) && (ageMilliSec <= maxAgeMilliSec))) {
                        result = this.playlistStore.read(this);
                        // AudioService is told about the playlist before the caller sets it as
                        // current and broadcasts LOADED.
                        setStatus(PlaylistStatus.FRESH);

                        // Load succeeded. Pass the playlist to the player service.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        // A stale file yields null, and the caller sends NOT_LOADED carrying this
                        // STALE status.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of IOException because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Read status from local storage.
     * @return The playlist manager status (from the local storage).
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // A missing key gives UNKNOWN. A stored value must be a PlaylistStatus name, or valueOf
        // throws.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(SHARED_KEY_PLAYLIST_STATUS)) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_KEY_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Return the string prefix to all actions of this service.
     * @return Action string prefix.
     */
    public static String getActionPrefix() {
        // Must match the start of the ACTION_ and BROADCAST_ strings. The EXTRA_ keys use a
        // different prefix.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590740351_c33a8d1ee9.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        AudioplayerPlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Save the given playlist.
     * @param pl       The given playlist.
     * @param filename Name of the file to write playlist to.
     */
    private void savePlaylist(Playlist pl, String filename) {
        // A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
        // broadcast.
        if ((pl != null) && (filename != null) && !"".equals(filename)) {
            // Set playlist status.
            setStatus(PlaylistStatus.SAVING);

            // Save playlist.
            this.playlistStore = new Playlist.PlaylistLoader(pl);
            if (this.playlistStore != null) {
                try {
                    this.playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    // Returning here skips the shared failure path below, which handles both bad
                    // input and IOException.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Update the current playlist status.
     *
     * @param newStatus The new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Sets both the in-memory copy, which broadcasts and onDestroy read, and the persisted
        // copy, which the static queries read.
        this.status = newStatus;
        saveStatus(SHARED_KEY_PLAYLIST_STATUS, newStatus);
    }

    /**
     * Save status property in local storage.
     * @param key Key name of property to save.
     * @param status Status value to save to local storage.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPrefsEdit = sharedPreferences.edit();
            if (sharedPrefsEdit != null) {
                sharedPrefsEdit.putString(key, status.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as this
                // returns.
                sharedPrefsEdit.commit();
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // broadcaster is assigned in onCreate, so the broadcast helpers must not run before it.
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Broadcast error status.
     * @param filename Playlist filename.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports this.status, so callers set the error status before calling this.
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        this.broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, so it answers even when no service instance exists.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the playlist manager is busy loading (or expanding).
     * @return True if the playlist manager is busy loading (or expanding).
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Return true if the playlist manager is busy saving (or expanding, i.e. auto-saving after expansion).
     * @return True if the playlist manager is busy saving (or expanding, i.e. auto-saving after expansion).
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
            return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Instantiate broadcaster
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If the service is being terminated, stop any loading/expanding immediately.
        if (this.status != PlaylistStatus.SAVING) { // Don't stop saving
            if (this.playlistStore != null) {
                if (this.playlistStore.isPending() || this.playlistStore.isRunning()) {
                    // The loader is stopped by setting its state directly, while the expander has
                    // a cancel() method.
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (this.playlistExpander != null) {
            if (this.playlistExpander.isPending() || this.playlistExpander.isRunning()) {
                this.playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Performs action Load, Expand or Save with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService#onHandleIntent(android.content.Intent intent) IntentService.onHandleIntent(Intent intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoading() reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This default applies only when the extra is absent. createLoadIntent always
                // passes 0.
                final long maxAgeMilliSec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L); // Default = 24 hours
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist pl = this.loadPlaylist(filename, maxAgeMilliSec);
                    // Cancellation is checked before the null test because a cancelled load also
                    // returns null.
                    if (this.cancelled || ((this.playlistStore != null) && this.playlistStore.isCancelled()) || ((this.playlistExpander != null) && this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                    } else {
                        if (pl != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before broadcasting so receivers calling
                            // getCurrentPlaylist() get the new one.
                            setCurrentPlaylist(pl);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                            this.broadcaster.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist pl = null;
                // The original playlist is captured up front. On success the expanded playlist
                // replaces it as current.
                final Playlist plOriginal = AudioplayerPlaylistManager.currentPlaylist;
                final String plOldID = (plOriginal != null) ? plOriginal.id : null;
                // 0 is not a valid resource id, so callers must pass all four ids or
                // getStringArray fails.
                final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving. A null filename with the flag set still
                // reaches savePlaylist, which reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // With no current playlist there is nothing to expand, so the error broadcast
                // carries no id.
                if (plOriginal == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plOriginal.id);
                    return;
                } else {
                    // Load string resources to be combined into a playlist.
                    final Resources res = this.getResources();
                    if (res != null) {
                        // Instantiate playlist expander.
                        this.playlistExpander = new Playlist.PlaylistExpander(plOriginal.id, plOriginal.title);
                        if (this.playlistExpander != null) {
                            String[] fileNames = res.getStringArray(filesResID);
                            String[] titles = res.getStringArray(titlesResID);
                            String[] descriptions = res.getStringArray(descriptionsResID);
                            String[] trackTypes = res.getStringArray(trackTypesResID);

                            // Create the expanded playlist.
                            this.playlistExpander.artwork = plOriginal.artwork;
                            this.playlistExpander.title = plOriginal.title;
                            this.playlistExpander.description = plOriginal.description;
                            pl = this.playlistExpander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Cancellation takes precedence over any result from the expander.
                if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, plOldID);
                } else if (pl != null) {
                    // Expandion was successful.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Pass the expanded playlist to the player service.
                    AudioService.onPlaylistExpanded(pl);

                    if (pl != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(pl);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.id);
                        this.broadcaster.sendBroadcast(broadcastIntent);
                    }

                    // The expanded playlist is saved, so the status moves from EXPANDED to SAVING
                    // and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        // Save playlist.
                        savePlaylist(pl, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, plOldID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static current playlist. If none is set, the result is ERROR_SAVING.
                final Playlist pl = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(pl, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // This runs on the main thread before the intent is queued, so it reaches a task
                // already running on the worker. The queued CANCEL is a no-op in onHandleIntent.
                this.cancelled = true;
                if (this.playlistStore != null) {
                    this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                // onDestroy follows and cancels any loader or expander still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
