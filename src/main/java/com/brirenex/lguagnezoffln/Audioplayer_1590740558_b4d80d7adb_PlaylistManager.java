/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. A loaded or expanded playlist is kept in the
 * static sharedPlaylist, so an expand or save request works on whatever the last successful load
 * or expand, or setSharedPlaylist, left there. Each status change is also written to private
 * SharedPreferences, which lets other components poll it through readStatus and the is... helpers
 * without binding to the service. Cancel is handled in onStartCommand on the main thread, flagging
 * the running loader or expander instead of waiting in the queue behind them.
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

public class Audioplayer_1590740558_b4d80d7adb_PlaylistManager extends IntentService {

    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_SAVE_AFTER = "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";
    private static final String ACTION_LOAD = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.action.CANCEL";
    /**
     * Static, so the playlist outlives each service instance, which IntentService stops once its
     * queue is empty; this class writes it only after a successful load or expand, or through
     * setSharedPlaylist.
     */
    private static Playlist sharedPlaylist = null;
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.broadcast.ERROR";
    private static final String PREFS_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager";
    /**
     * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
     * the worker thread; this class never sets it back to false.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus; every error and not-loaded broadcast copies its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private static final String PREF_STATUS = "STATUS";
    /**
     * Held in a field, like expander, so cancel and onDestroy can reach the job running on the
     * worker thread; each load and each save replaces it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Every ACTION_ and BROADCAST_ string starts with this prefix, so callers can build or match
     * them from it; the EXTRA_ keys use a different prefix.
     */
    public static String getActionPrefix() {

        return "com.brirenex.lguagnezoffln.Audioplayer_1590740558_b4d80d7adb.PlaylistManager.";
    }

    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Returns UNKNOWN when the preferences or the STATUS key are absent. The stored text must be a
     * PlaylistStatus constant name, as saveStatus writes it; any other text makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREF_STATUS))
        {
            status = PlaylistStatus.valueOf(
                    prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so this load reads the file
     * however old it is; an intent without the extra would get the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590740558_b4d80d7adb_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1590740558_b4d80d7adb_PlaylistManager() {
        super("Audioplayer_1590740558_b4d80d7adb_PlaylistManager");
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Each of these helpers rereads the persisted status, so they reflect the last setStatus call
     * even from another component or after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any request runs, since every broadcast in this class is sent through
        // this manager and stays inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is persisted as LOADING before the filename is checked, so a null or
                // empty filename moves it straight on to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default when the extra is missing: 24*60*60*1000 = 86,400,000 ms, one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // A cancel that arrived while the load ran beats its result, even a playlist that
                // did load; the flag, the loader or the expander may carry it.
                if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so a receiver that calls
                        // getSharedPlaylist sees the new playlist.
                        sharedPlaylist = playlist;
                        bcIntent.putExtra(EXTRA_FILENAME, filename);
                        bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(bcIntent);
                    }
                } else {
                    Intent bcIntent = new Intent();
                    bcIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Tells receivers why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                    bcIntent.putExtra(EXTRA_STATUS, status.name());
                    bcIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(bcIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the current shared playlist, so a load or setSharedPlaylist
                // call must come first; otherwise ERROR_EXPANDING is broadcast with neither
                // filename nor ID.
                Playlist playlist = sharedPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.id;
                // Missing IDs default to 0, which is never a valid resource ID, so getStringArray
                // would throw Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving after expansion happens only when the extra asks for it and the filename
                // is not empty; a null filename passes this test, and savePlaylist then records
                // ERROR_SAVING.
                final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER, false);
                Playlist expanded = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Kept in the field so a cancel in onStartCommand or onDestroy can reach
                        // this expansion while addTracks runs.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descs = resources.getStringArray(descsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = playlist.description;
                            expander.author = playlist.author;
                            // The new playlist keeps the original ID, title, description and
                            // author and takes its tracks from the four resource arrays.
                            expanded = expander.addTracks(files, titles, descs, trackTypes).build();
                        }
                    }
                }
                // Checked again after building, since a cancel may arrive during addTracks or
                // build.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService hears of the new playlist before the broadcast goes out and
                    // before any save.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        sharedPlaylist = expanded;
                        bcIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(bcIntent);
                    }
                    if (saveAfter) {
                        // Saves to the filename from the expand intent; savePlaylist sends its own
                        // SAVED or ERROR broadcast after the EXPANDED one.
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared playlist holds at this moment; a null playlist or
                // filename ends in ERROR_SAVING.
                savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                //nothing to do
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // Handled here on the main thread because onHandleIntent takes queued intents one at a
            // time and would reach this one only after the running job ended.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which again cancels anything still running or
                // pending.
                stopSelf();
            }
        }
        // The superclass still queues the intent; onHandleIntent treats ACTION_CANCEL as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish when the service is destroyed; a load is cancelled
        // only if it is still running or pending.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Either argument may be null and is then left out; the current status name is always added.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_ERROR);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bcIntent);
    }
    /**
     * The field and the persisted copy change together, so onDestroy and readStatus agree on the
     * current state.
     */
    private void setStatus(PlaylistStatus st)
    {
        status = st;
        saveStatus(PREF_STATUS, st);
    }

    private void broadcastSaved(String filename)
    {
        Intent bcIntent = new Intent();
        bcIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcIntent);
    }

    /**
     * Both failure paths fall through to the single broadcastError at the end, while success
     * returns early so only the SAVED broadcast is sent.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        final String errorFilename;
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            errorFilename = filename;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader from an earlier load; while the status is SAVING, onDestroy
            // leaves it running.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                errorFilename = filename;
            }
        }
        broadcastError(errorFilename, null);
    }
    /**
     * Returns null for a cancel, a failure, a stale file or a missing file, leaving the reason in
     * status; a fresh read also tells AudioService.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // Time is taken before the file is opened, so the age is measured from the moment the
            // request started.
            final long now = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            // A cancelled or failed open returns null.
            if ((loader.isCancelled()) || (loader.hasFailed())) {
                //do nothing
            } else {
                long age = now - loader.timestamp;
                // Example: maxAge 86,400,000 and a timestamp 90,000,000 ms before now give age
                // 90,000,000, so STALE; a timestamp after now gives a negative age, also STALE. A
                // maxAge of 0 or less skips the check.
                if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            return playlist;

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }
    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, status.name());
            // commit writes synchronously, so the new status is stored before the worker goes on.
            editor.commit();
        }
    }

}
