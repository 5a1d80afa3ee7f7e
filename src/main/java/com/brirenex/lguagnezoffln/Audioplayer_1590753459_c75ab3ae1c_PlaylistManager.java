/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: loading a playlist
 * file, expanding the loaded playlist with tracks from string-array resources, or saving it to a
 * file. Each step records a PlaylistStatus in both the volatile status field and
 * SharedPreferences, so the static helpers can read progress without a service instance. Each step
 * ends with a local broadcast that carries the filename, playlist id or status. A load or expand
 * stores its result in the static loadedPlaylist, which later expand and save intents read, so a
 * load must come first. A cancel intent is handled in onStartCommand on the main thread, which
 * flags the loader and expander the worker thread is using.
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

public class Audioplayer_1590753459_c75ab3ae1c_PlaylistManager
extends IntentService {
    private static final String ACTION_PREFIX;
    private static final String ACTION_LOAD;
    private static final String ACTION_EXPAND;
    private static final String ACTION_SAVE;
    private static final String ACTION_CANCEL;
    private static final String BROADCAST_PREFIX;
    private static final String BROADCAST_PLAYLIST_LOADED;
    private static final String BROADCAST_PLAYLIST_NOT_LOADED;
    private static final String BROADCAST_PLAYLIST_EXPANDED;
    private static final String BROADCAST_PLAYLIST_SAVED;
    private static final String BROADCAST_ERROR;
    private static final String EXTRA_PREFIX;
    private static final String EXTRA_FILENAME;
    private static final String EXTRA_MAX_AGE_MILLISECS;
    private static final String EXTRA_SAVE_AFTER_EXPANDING;
    private static final String EXTRA_STATUS;
    private static final String EXTRA_PLAYLIST_ID;
    private static final String EXTRA_FILES_RES_ID;
    private static final String EXTRA_TITLES_RES_ID;
    private static final String EXTRA_DESCRIPTIONS_RES_ID;
    private static final String EXTRA_TRACK_TYPES_RES_ID;
    private static final String PREF_STATUS_KEY;
    /**
     * Assigned in onCreate, which the service lifecycle runs before any intent is handled, so
     * every broadcast below can use it.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * The worker thread writes this and onStartCommand and onDestroy read it on the main thread,
     * hence volatile; each load and each save replace it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Each expand replaces this; it is volatile for the same cross-thread reads as loader.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * A cancel intent sets this and this class never clears it, so every later load or expand
     * handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, used for the STATUS extra of broadcasts; the preference
     * holds the same value for readers outside the service.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by all instances and outlives a destroyed service while the process
     * lives; only a successful load, a successful expand or setLoadedPlaylist change it.
     */
    private static Playlist loadedPlaylist;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
     * would get the 86400000 ms (24 hour) default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590753459_c75ab3ae1c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = getStatus(contextWrapper);
        return currentStatus == PlaylistStatus.LOADING
        		|| currentStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = getStatus(contextWrapper);
        return currentStatus == PlaylistStatus.SAVING
        		|| currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives UNKNOWN when the key is absent; Enum.valueOf throws IllegalArgumentException for a
     * string that is not a constant name, and putStatusPref only ever writes name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590753459_c75ab3ae1c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS_KEY)) {
            newStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return newStatus;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Replaces the playlist that later expand and save intents work on.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    public Audioplayer_1590753459_c75ab3ae1c_PlaylistManager() {
        super("Audioplayer_1590753459_c75ab3ae1c_PlaylistManager");
    }

    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The service lifecycle calls this after the queue drains or after stopSelf; it only cancels
     * work that is still pending or running.
     */
    public void onDestroy() {
        // Stop a running load, but let a save in progress finish
        if (this.status != PlaylistStatus.SAVING && this.loader != null
                && (this.loader.isRunning() || this.loader.isPending())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Intents are handled one after another on a single worker thread, so loads, expands and saves
     * never overlap within one instance; a null intent or an unknown action does nothing.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day; zero or a negative value turns off the age check
                // in loadPlaylist.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // The load fails before any loader is created; sendError passes the filename
                // along, which may be null.
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	this.sendError(filename, null);
                	return;
                }
                
                Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
                // This check runs after the load, so a cancel that arrived mid-load, an earlier
                // cancel, or a cancelled expander from an earlier expand all turn even a loaded
                // playlist into CANCELLED_LOADING, and that playlist is not stored.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled())
                        && (this.expander == null || !this.expander.isCancelled())) {
                    if (playlist == null) {
                        // The STATUS extra tells receivers why, for example STALE, NOT_FOUND or
                        // ERROR_LOADING as set in loadPlaylist.
                        intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.putExtra(EXTRA_STATUS, this.status.name());
                        intent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(intent);
                    } else if (playlist != null) {
                        intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_LOADED);
                        intent.addCategory("android.intent.category.DEFAULT");
                        // The playlist is stored before broadcasting, so a receiver can fetch it
                        // through getLoadedPlaylist; the status stays FRESH.
                        loadedPlaylist = playlist;
                        intent.putExtra(EXTRA_FILENAME, filename);
                        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        this.broadcastManager.sendBroadcast(intent);
                    }
                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.sendError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Works on loadedPlaylist, so a load or setLoadedPlaylist must come first;
                // otherwise the result is ERROR_EXPANDING with neither filename nor id.
                Playlist playlist = loadedPlaylist;
                Playlist expandedPlaylist;
                if (playlist != null) {
                    String expandedPlaylistId = playlist.id;
                    // The ids default to 0, which names no resource; getStringArray then throws
                    // Resources.NotFoundException, and nothing here catches it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // This catches a cancel that came before the expand started; a cancel during
                    // the expand shows up through expander.isCancelled below.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendError(null, playlist.id);
                        return;
                    } else {
                        expandedPlaylist = this.expandPlaylist(filesResId, titlesResId, descriptionsResId, trackTypesResId, playlist);
                    }
                    if (this.expander == null || !this.expander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set before AudioService is notified and before the
                            // broadcast; if a save follows, the status moves on to SAVING and then
                            // SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                intent = new Intent();
                                intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intent.addCategory("android.intent.category.DEFAULT");
                                // Replacing the stored playlist means a later save intent writes
                                // the expanded version.
                                loadedPlaylist = expandedPlaylist;
                                intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(intent);
                            }
                            if (saveAfterExpanding) {
                                this.savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                            this.sendError(null, expandedPlaylistId);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendError(null, expandedPlaylistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever loadedPlaylist holds at this moment; a null playlist or a missing
                // filename gives ERROR_SAVING.
                this.savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
     * cancel reaches running work instead of waiting behind it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
            	this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // The cancel intent is still passed to super and queued, but onHandleIntent does
            // nothing with it.
            this.stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every status change goes through here so that the field and the preference stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.putStatusPref(PREF_STATUS_KEY, status);
    }

    /**
     * Returns null when the playlist is stale, missing, failed or cancelled; each case records its
     * status except cancellation, which the caller turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // began.
                long currentTime = System.currentTimeMillis();
            	this.loader.load(this, filename);
            	if (this.loader.hasFailed()) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            	if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
            		long lastModified = this.loader.timestamp;
            		long age = currentTime - lastModified;
            		// Example: with max age 86400000 and a timestamp 90000000 ms before
            		// currentTime, age is 90000000 and exceeds it, giving STALE; a timestamp in
            		// the future gives a negative age and is stale as well.
            		if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
            			this.setStatus(PlaylistStatus.STALE);
            			return null;
            		}
            		// The playlist is only read after the failure and age checks pass;
            		// AudioService hears about it before the caller broadcasts.
            		playlist = this.loader.read(this);
                    this.setStatus(PlaylistStatus.FRESH);
            		AudioService.onPlaylistLoaded(playlist);
            	}
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first for
                // NOT_FOUND to stay distinct from ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Copies id, title, author, description and artwork from the source and adds tracks from the
     * four arrays; it returns null when getResources gives null.
     */
    private Playlist expandPlaylist(int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId, Playlist playlist) {
        Playlist expandedPlaylist = null;
        Resources resources = this.getResources();
        if (resources != null) {
            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
            if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.author = playlist.author;
                this.expander.description = playlist.description;
                this.expander.artwork = playlist.artwork;
                expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
        }
        return expandedPlaylist;
    }

    /**
     * The new loader wraps the playlist and replaces this.loader, and the SAVING status keeps
     * onDestroy from cancelling it; bad arguments and an IOException both end as ERROR_SAVING with
     * an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendError(filename, null);
    }

    private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status name is always sent, but the filename and id only when non-null, so receivers
     * must allow them to be absent.
     */
    private void sendError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same preference file as getStatus; commit writes synchronously, so the status is
     * stored before the broadcast that follows it.
     */
    private void putStatusPref(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences("com.brirenex.lguagnezoffln.Audioplayer_1590753459_c75ab3ae1c.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

    static {
    	// Action and broadcast names are built from this prefix, which ends with a dot;
    	// getActionPrefix exposes it.
    	ACTION_PREFIX = "com.brirenex.lguagnezoffln.Audioplayer_1590753459_c75ab3ae1c.PlaylistManager.";
    	ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    	ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    	ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    	ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    	BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    	BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    	BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    	BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    	BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    	BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    	// Extra keys leave out the class-specific segment used in ACTION_PREFIX, for example
    	// "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME".
    	EXTRA_PREFIX = "com.brirenex.lguagnezoffln." + "PlaylistManager.extra.";
    	EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    	EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    	EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    	EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    	EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    	EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    	EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    	EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    	EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    	PREF_STATUS_KEY = "STATUS";
    }
}
