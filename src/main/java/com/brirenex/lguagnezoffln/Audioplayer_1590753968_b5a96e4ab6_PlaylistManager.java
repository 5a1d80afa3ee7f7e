/*
 * Handles playlist load, expand and save requests as intents, one at a time on the IntentService
 * worker thread, and reports each outcome as a local broadcast. A load reads a stored file,
 * rejects it if too old, and makes it the static current playlist. An expand builds a new playlist
 * from the current one plus four string-array resources and may then save it. A save writes the
 * current playlist to a file. Each step sets status before broadcasting, and cancel requests set
 * flags from the main thread that the worker checks afterwards.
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
 * IntentService runs onHandleIntent for one intent at a time on a worker thread, while
 * onStartCommand runs on the main thread. Status goes both to a field and to shared preferences,
 * so the static readers can see it without a service instance.
 */
public class Audioplayer_1590753968_b5a96e4ab6_PlaylistManager extends IntentService {
    /**
     * Used only to build intent and preference names; it differs from the Java package of the
     * class.
     */
    private static final String PACKAGE_NAME = "com.exampledev.lguagnezoffln";
    /**
     * Every action and broadcast name starts with this prefix, and getActionPrefix exposes it so
     * receivers can match on it.
     */
    private static final String ACTION_PREFIX =
        PACKAGE_NAME + ".Audioplayer_1590753968_b5a96e4ab6.PlaylistManager.";

    /**
     * Extras use a prefix different from the actions, so senders and receivers must share these
     * constants rather than build the names again.
     */
    private static final String SAVE_AFTER_EXPANDING_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * LOAD, EXPAND and SAVE are handled by onHandleIntent, while CANCEL is acted on in
     * onStartCommand.
     */
    private static final String LOAD_ACTION =
        ACTION_PREFIX + "action.LOAD";
    private static final String EXPAND_ACTION =
        ACTION_PREFIX + "action.EXPAND";
    private static final String SAVE_ACTION =
        ACTION_PREFIX + "action.SAVE";
    private static final String CANCEL_ACTION =
        ACTION_PREFIX + "action.CANCEL";
    /**
     * Read as a long; onHandleIntent falls back to 86,400,000 ms when the extra is absent.
     */
    private static final String MAX_AGE_MILLISECS_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four resource-id extras must all be set on an EXPAND intent; each defaults to 0, which
     * is no resource, so getStringArray would throw.
     */
    private static final String FILES_RES_ID_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TITLES_RES_ID_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String FILENAME_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
    /**
     * Holds status.name() on error and not-loaded broadcasts.
     */
    private static final String STATUS_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID_EXTRA =
        PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Loaded and expanded broadcasts carry the playlist id; the not-loaded broadcast carries
     * status and filename; the saved broadcast carries the filename; the error broadcast carries
     * status plus whichever of filename and id is known.
     */
    private static final String PLAYLIST_LOADED_ACTION =
        ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION =
        ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED_ACTION =
        ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_SAVED_ACTION =
        ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ERROR_ACTION =
        ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Status is stored in this file and stays there after the service stops, so readStatus returns
     * the last state recorded.
     */
    private static final String PREFS_NAME =
        PACKAGE_NAME + ".Audioplayer_1590753968_b5a96e4ab6.PlaylistManager";
    /**
     * The value is an enum name passed to valueOf, so renaming a PlaylistStatus constant makes a
     * previously stored value throw IllegalArgumentException in readStatus.
     */
    private static final String STATUS_PREF = "STATUS";

    /**
     * Volatile because the worker thread writes it and the main thread reads it in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared by load and save: it holds whichever loader was created last, and is what the cancel
     * paths stop.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    /**
     * Assigned only during an expand and kept afterwards, so later load checks still see its
     * cancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set on the main thread by CANCEL_ACTION and never reset in this instance, so any load or
     * expand still queued also ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static so the loaded playlist outlives each short-lived service instance. The loaded and
     * expanded broadcasts replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Assigned in onCreate, which Android calls before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The field is written first. commit writes synchronously, so readStatus sees the new value
     * once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.putStatus(STATUS_PREF, status);
    }

    /**
     * The status extra comes from the field, so every caller sets the status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME_EXTRA, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent only after save returned without throwing.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Same preferences file that readStatus opens, so both sides see the same key.
     */
    private SharedPreferences getPreferences() {
        return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF)) {
            // getString cannot fall back to its default here because contains was checked, but an
            // unrecognised stored name throws from valueOf.
            status = PlaylistStatus.valueOf(
                prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as busy for both loading and saving, because an expansion may be followed
     * by a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
               status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
               status == PlaylistStatus.EXPANDING;
    }

    /**
     * Used by SAVE and EXPAND as their source; setLoadedPlaylist lets other code replace what they
     * act on.
     */
    static Playlist getLoadedPlaylist() {
        return currentPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1590753968_b5a96e4ab6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1590753968_b5a96e4ab6_PlaylistManager");
    }

    /**
     * Returns null when the file is missing or unreadable, too old, or the loader stops. A
     * maxAgeMsec of 0 or less turns off the age check. With the 86,400,000 ms default, a file
     * modified 2 h ago is FRESH and one modified 25 h ago is STALE. A modification time in the
     * future also counts as STALE when a limit is set.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMsec) {
        Playlist playlist = null;
        // Kept in a field so onStartCommand and onDestroy can cancel a load that is still running.
        fileHandler = new Playlist.PlaylistLoader();
        try {
            // Taken before loading, so the time spent loading does not add to the age.
            long now = System.currentTimeMillis();
            // Always non-null after the constructor, so this test never skips the load.
            if (fileHandler != null) {
                fileHandler.load(this, filename);
                // A failed load keeps ERROR_LOADING and returns null, which onHandleIntent turns
                // into a not-loaded broadcast.
                if (fileHandler.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // When the loader was cancelled, status stays LOADING here; onHandleIntent then
                // sees isCancelled and sets CANCELLED_LOADING.
                if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
                    long ageMSec = now -
                        fileHandler.timestamp;
                    // a positive max age rejects playlists older than it
                    if (maxAgeMsec <= 0 ||
                        (ageMSec >= 0 && ageMSec <= maxAgeMsec)) {
                        playlist = fileHandler.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent checks
                        // for cancellation and before currentPlaylist changes.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
        } 
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename ends as ERROR_SAVING with an error broadcast. An
     * IOException falls through to the same path. Only a successful save returns early.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // For a SAVE intent this repeats the status already set in onHandleIntent; for a save
            // after expanding it replaces EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onDestroy can see it. While status is SAVING, onDestroy
            // leaves it running.
            fileHandler = new Playlist.PlaylistLoader(playlist);
            if (fileHandler == null) {
                return;
            } else {
                try {
                    fileHandler.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // The early return skips the error path below, so SAVED is never followed by
                    // ERROR_SAVING.
                    this.broadcastPlaylistSaved(filename);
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
     * Lets receivers register for every broadcast by checking that an action starts with this
     * string.
     */
    static public String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 loads the file whatever its age. Without this extra, onHandleIntent would
     * apply 86,400,000 ms (24 h).
     */
    static Intent createLoadIntent(Context context, String filename) {
        // Explicit intent, so it reaches this service class directly whatever other services share
        // the action name.
        Intent intent = new Intent(LOAD_ACTION, null, context,
            Audioplayer_1590753968_b5a96e4ab6_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * commit blocks the calling thread until written, which here is mostly the worker thread.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Only a save is allowed to finish after destroy. A load is marked cancelled and an
        // expansion is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            // A running load is stopped by setting its state field directly rather than through a
            // cancel method.
            if (fileHandler != null &&
                (fileHandler.isPending() || fileHandler.isRunning())) {
                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here because onHandleIntent would only see it after the current intent
            // finishes. Afterwards it is still queued, but it matches no branch there.
            if (CANCEL_ACTION.equals(action)) {
                cancelled = true;
                if (fileHandler != null) {
                    fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels the loader and expander again if
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Starts true so only the LOAD branch can mark a request as unusable.
            boolean playlistFound = true;

            if (LOAD_ACTION.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // See loadPlaylist for how this limit is applied.
                long maxAgeMSec = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA,
                    86400000L);
                // A missing or empty filename fails as ERROR_LOADING without reading storage.
                playlistFound = filename != null && !"".equals(filename);
                if (playlistFound) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMSec);
                    // Cancellation is checked before the result. A playlist loaded just before
                    // cancel is then neither broadcast nor made current.
                    if (cancelled ||
                        (fileHandler != null && fileHandler.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        // Reaches here with status STALE, NOT_FOUND or ERROR_LOADING, and the
                        // broadcast carries that status.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (EXPAND_ACTION.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so every later step works on the same playlist even if
                // currentPlaylist is replaced.
                Playlist curPlaylist = currentPlaylist;
                if (curPlaylist != null) {
                    // Saved before expanding so that error broadcasts can still name the playlist.
                    String playlistId = curPlaylist.id;
                    Playlist result = null;
                    int fileListResId =
                        intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                    int titleListResId =
                        intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                    int descListResId =
                        intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                    int typeListResId =
                        intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                    String filename = intent.getStringExtra(FILENAME_EXTRA);
                    // The save runs only when the extra asks for it and the filename is not empty.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                    // A cancel that arrived before this point stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, curPlaylist.id);
                        return;
                    } else if (curPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(
                                curPlaylist.id, curPlaylist.title);
                            if (expander != null) {
                                // Resources are indexed by the intent's ids; the four arrays are
                                // handed to addTracks in the same order: files, titles,
                                // descriptions, types.
                                String[] tracks =
                                    resources.getStringArray(fileListResId);
                                String[] titles =
                                    resources.getStringArray(titleListResId);
                                String[] descriptions =
                                    resources.getStringArray(descListResId);
                                String[] trackTypes =
                                    resources.getStringArray(typeListResId);
                                // These fields are copied so the expanded playlist keeps the
                                // source playlist's metadata.
                                expander.description = curPlaylist.description;
                                expander.author = curPlaylist.author;
                                result = expander.addTracks(tracks, titles,
                                    descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation wins over a result that was built anyway.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast, and currentPlaylist is only
                        // replaced inside broadcastPlaylistExpanded.
                        AudioService.onPlaylistExpanded(result);
                        // The broadcast goes out before the optional save, so listeners learn of
                        // the expansion even if the save then fails.
                        broadcastPlaylistExpanded(result);
                        if (saveAfterExpanding) {
                            // Status then moves EXPANDED, SAVING, and finally SAVED or
                            // ERROR_SAVING, each followed by its own broadcast.
                            savePlaylist(result, filename);
                        }
                    } else {
                        // Reached when getResources returned null, so no result was built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist is loaded, so the error broadcast names neither a file nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (SAVE_ACTION.equals(action)) {
                // With no playlist loaded, savePlaylist turns this into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(FILENAME_EXTRA);
                // Saves whatever playlist is current when the intent is handled, including one
                // replaced by a recent load or expand.
                savePlaylist(currentPlaylist, filename);
            }
        }
    }

    /**
     * Also makes the playlist current. A null playlist sends nothing and leaves the current one
     * unchanged.
     */
    private void broadcastPlaylistLoaded(Playlist playlist,
        String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_LOADED_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending so a receiver that calls getLoadedPlaylist sees the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(FILENAME_EXTRA, filename);
            intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status lets receivers tell a stale file from a missing or unreadable one.
        intent.putExtra(STATUS_EXTRA, status.name());
        intent.putExtra(FILENAME_EXTRA, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(PLAYLIST_EXPANDED_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaces the current playlist before receivers are told, as for a load.
            currentPlaylist = playlist;
            intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
