/*
 * onHandleIntent handles LOAD, EXPAND and SAVE intents on the worker thread, and onStartCommand
 * handles CANCEL at once on the main thread. LOAD goes through loadPlaylist, EXPAND builds a new
 * playlist from four string-array resources with a PlaylistExpander, and SAVE writes the static
 * currentPlaylist through savePlaylist. Every step records a PlaylistStatus with setStatus, which
 * keeps it in a field for broadcasts and stores it for readStatus, and then sends a local
 * broadcast whose action is one of the BROADCAST_ constants. The main thread stops running work
 * through the volatile cancelled flag, loader and expander.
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
 * Runs load, save and expand requests one at a time on the IntentService worker thread. The status
 * is also written to shared preferences so other components can query it through the static
 * readers below.
 */
public class Audioplayer_1590749786_03ebb28b43_PlaylistManager extends IntentService {

    /**
     * Assigned in onCreate, which Android calls before any intent is delivered, so the broadcast
     * helpers use it without a null check.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Shared by every instance. broadcastPlaylistLoaded and broadcastPlaylistExpanded replace it,
     * and ACTION_SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist;

    /**
     * Written by onStartCommand on the main thread and read on the worker, hence volatile; only
     * CANCEL sets it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the loader of the current load or save. loadPlaylist and savePlaylist each replace it.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Replaced for each expansion and kept afterwards, so the LOAD cancellation test may see an
     * expander that was cancelled during an earlier EXPAND.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last status written. broadcastError and broadcastPlaylistNotLoaded send its
     * name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so the file loads however old
     * its header timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // An explicit intent that names this class, so it is delivered only to this service.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590749786_03ebb28b43_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME,filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Either id may be null and is then left out. The current status name is always sent, so
     * receivers can tell which step failed.
     */
    private void broadcastError(String currentPlaylistFilename, String currentPlaylistId) {
        // Sends status.name() as it stands, so every caller first calls setStatus to put the
        // failing status in place.
        Intent intent = new Intent()
                .setAction(BROADCAST_ERROR)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATUS, status.name());
        if (currentPlaylistFilename != null) {
            intent.putExtra(EXTRA_FILENAME,currentPlaylistFilename);
        }
        if (currentPlaylistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID,currentPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public Audioplayer_1590749786_03ebb28b43_PlaylistManager() {
        // IntentService uses this as the name of its worker thread.
        super("Audioplayer_1590749786_03ebb28b43_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other components choose what the next SAVE writes and what the next EXPAND starts from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These query the stored status rather than a field, so they work with no running instance;
     * after the service stops, the last written status remains.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }


    /**
     * Returns UNKNOWN when the key is absent. A stored string that is not a PlaylistStatus
     * constant name makes valueOf throw.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // PREFS_NAME and PREFS_KEY must match what saveStatus uses, or this never finds the entry
        // and returns UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREFS_KEY)) {
                // The default passed to getString goes unused, since contains has just confirmed
                // that the key is present.
                status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * commit() writes synchronously, so readStatus from another component sees the new value once
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {
        // The field and the stored copy are kept equal. Code in this service reads the field, and
        // other components read the stored copy.
        this.status = status;
        saveStatus(PREFS_KEY, status);
    }

    /**
     * A null playlist or a null or empty filename falls through to ERROR_SAVING, as an IOException
     * does. Only a successful save returns early.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // All three conditions must hold before any file is touched. Otherwise control skips to
        // the ERROR_SAVING lines below without setting SAVING here.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the shared loader field, which onDestroy and ACTION_CANCEL act on.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                // save may throw IOException; the status then goes from SAVING straight to
                // ERROR_SAVING and no SAVED broadcast is sent.
                loader.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver that calls readStatus
                // already sees it.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the inputs fail the check or save threw. A null filename leaves
        // EXTRA_FILENAME out of the error broadcast.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename,null);
    }

    @Override
    public void onDestroy() {
        // Abort an unfinished load or expansion; a running save is left alone.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Unlike the loader, the expander is cancelled whatever the status is.
        if (expander != null && (expander.isRunning() ||  expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent()
                .setAction(BROADCAST_PLAYLIST_SAVED)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns a playlist only when the header loads, is not cancelled, passes the age test and
     * read succeeds. Every other path returns null with the reason in status, except a cancelled
     * load, which leaves the status at LOADING for onHandleIntent to turn into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {

        Playlist playlist = null;

        // The loader is kept in a field so that ACTION_CANCEL and onDestroy can mark it while this
        // runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the header is read, so time spent reading does not count towards
                // the age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A failed header read sets ERROR_LOADING without returning; the next test then
                // skips the rest.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // If the header read was cancelled or failed, null is returned.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageInMillisecs = now - loader.timestamp;
                    // A timestamp in the future (negative age) also counts as stale. Example: with
                    // maxAge 86,400,000 and a header 90,000,000 ms old, the status becomes STALE
                    // and no playlist is read.
                    if (maxAgeInMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeInMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // If read throws, FRESH is not set and the IOException catch records
                        // ERROR_LOADING.
                        playlist = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, before onHandleIntent stores the playlist in
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must come before the IOException one because FileNotFoundException is
                // a subclass of IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService hands intents to this method one at a time on its worker thread, so the
        // LOAD, SAVE and EXPAND branches never overlap.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so a rejected request still
                // passes through LOADING on its way to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent, the 24-hour default applies. createLoadIntent always
                // sends 0.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);
                // Null and empty filenames both skip loading and end at the ERROR_LOADING lines
                // below.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Any cancellation signal outranks a loaded playlist. Both fields persist for
                    // the service instance, so they may come from an earlier request.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename,null);
                        return;
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                        return;
                    }
                    // Reached for STALE, NOT_FOUND, ERROR_LOADING, or a header read that was
                    // cancelled or failed. The receiver gets the status extra.
                    broadcastPlaylistNotLoaded(filename);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename,null);
                return;
            }

            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist then replaces SAVING with SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static playlist, which may be null; savePlaylist then reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
                return;
            }

            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding and isSavingOrExpanding report true
                // while resources are read.
                setStatus(PlaylistStatus.EXPANDING);
                // This local shadows the static field. It keeps the playlist from before expansion
                // even after broadcastPlaylistExpanded replaces the static.
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Taken from the playlist before expansion, so every error broadcast below names
                // the original id.
                String currentPlaylistId = currentPlaylist.id;
                // Each of these names a string-array resource; an absent extra gives 0.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns off saving. A null filename does not, and savePlaylist
                // then ends in ERROR_SAVING.
                final boolean saveAfterExpanding =  (!"".equals(filename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Stays null unless build runs, so any skipped step below ends in ERROR_EXPANDING.
                Playlist playlist = null;

                // A CANCEL seen before this request started stops it before any resource is read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                } else {
                    if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the shared field so CANCEL and onDestroy can cancel it while
                            // addTracks runs. The title is passed here, and description, author
                            // and artwork are copied below.
                            expander= new Playlist.PlaylistExpander(currentPlaylist.id,
                                    currentPlaylist.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypesStr = resources.getStringArray(trackTypesResId);
                                expander.description = currentPlaylist.description;
                                expander.author = currentPlaylist.author;
                                expander.artwork = currentPlaylist.artwork;

                                // The four arrays go to addTracks in the order files, titles,
                                // descriptions, types, and build returns the expanded playlist.
                                playlist = expander.addTracks(files, titles,
                                        descriptions, trackTypesStr).build();
                            }
                        }
                    }
                }

                // Cancellation outranks a built playlist, so currentPlaylist keeps the original
                // when CANCEL arrives during expansion.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told first; then broadcastPlaylistExpanded stores the
                    // playlist in currentPlaylist and sends its id.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(playlist);
                    // The EXPANDED broadcast is sent before the save starts, so receivers see the
                    // status change to SAVING afterwards.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist,filename);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                    return;
                }
                // Reached after a successful expansion with no save; the stored status stays
                // EXPANDED.
                return;
            }

            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // This flag is never reset, so later requests to this same instance are also
                // treated as cancelled.
                cancelled = true;
                // The loader is stopped by writing its state directly; the isCancelled tests in
                // loadPlaylist and onHandleIntent then see it.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which repeats these cancellations for a pending or
                // running expander, and for the loader unless a save is in progress.
                stopSelf();
            }
        }
        // The cancel intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This matches the leading part of the ACTION_ and BROADCAST_ constants, not the EXTRA_ keys.
     */
    public static String getActionPrefix() {
        // Holds the same text that begins the ACTION_ and BROADCAST_ constants, so a change to one
        // must be made to the others.
        return "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.";
    }

    private void saveStatus(String key, PlaylistStatus status) {
        // The same file that readStatus reads; MODE_PRIVATE keeps it to this app.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The enum name is stored and readStatus turns it back with valueOf, so renaming a
                // PlaylistStatus constant makes older stored values throw when read.
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent()
                    .setAction(BROADCAST_PLAYLIST_LOADED)
                    .addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers calling getCurrentPlaylist get the playlist just
            // loaded.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename)
                    .putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent()
                    .setAction(BROADCAST_PLAYLIST_EXPANDED)
                    .addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, as in broadcastPlaylistLoaded, so a receiver that calls
            // getCurrentPlaylist sees the expanded playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Sent for a load that ends without a playlist and without any cancellation signal;
     * EXTRA_STATUS then holds the status loadPlaylist left, such as NOT_FOUND, STALE or
     * ERROR_LOADING.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent()
                .setAction(BROADCAST_PLAYLIST_NOT_LOADED)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATUS, status.name())
                .putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Callers put these actions in intents for this service. CANCEL is acted on in onStartCommand,
     * and the rest in onHandleIntent.
     */
    public static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.action.CANCEL";

    /**
     * The extra keys share a prefix without the class-specific part that the action and broadcast
     * names carry.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =  "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Actions of the local broadcasts this service sends; receivers register for them with
     * LocalBroadcastManager.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager.broadcast.ERROR";

    /**
     * The single key under which the status name is stored.
     */
    private static final String PREFS_KEY = "STATUS";
    private static final String PREFS_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590749786_03ebb28b43.PlaylistManager";

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, which fits in an int before widening to long.
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = (24*3600*1000);

}
