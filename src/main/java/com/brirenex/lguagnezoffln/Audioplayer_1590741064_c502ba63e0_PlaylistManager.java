/*
 * Runs playlist work off the main thread. LOAD reads a stored playlist file and checks its age,
 * EXPAND builds a larger playlist from the current one plus four string-array resources, and SAVE
 * writes the current playlist to a file. Requests queue on the IntentService worker and run one at
 * a time, while CANCEL is caught earlier in onStartCommand on the main thread and marks the
 * loader, the expander and the cancelled flag, which the worker checks between steps. Every step
 * goes through setStatus, which updates both the volatile field and a private preference file so
 * the static helpers can poll it, and the static currentPlaylist carries one request's result to
 * the next.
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
 * IntentService that runs load, expand and save requests one at a time on a worker thread. It
 * stores each step's status in shared preferences so other components can poll it, and reports
 * results through local broadcasts.
 */
public class Audioplayer_1590741064_c502ba63e0_PlaylistManager extends IntentService {

    // Actions
    public static final String ACTION_PREFIX                           = "com.acmesoft.lguagnezoffln.Audioplayer_1590741064_c502ba63e0.PlaylistManager";
    /**
     * Each name is ACTION_PREFIX plus a suffix; onHandleIntent and onStartCommand compare the
     * incoming action with equals, so only an exact match is handled.
     */
    public static final String ACTION_LOAD                             = ACTION_PREFIX + ".action.LOAD";
    public static final String ACTION_EXPAND                           = ACTION_PREFIX + ".action.EXPAND";
    public static final String ACTION_SAVE                             = ACTION_PREFIX + ".action.SAVE";
    public static final String ACTION_CANCEL                           = ACTION_PREFIX + ".action.CANCEL";

    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED               = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED           = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED             = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED                = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR                         = ACTION_PREFIX + ".broadcast.ERROR";

    // Extra parameters
    public static final String EXTRA_STATUS                            = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.STATUS";
    /**
     * Extra keys use a shorter prefix without this class's name, unlike the action and broadcast
     * names above.
     */
    public static final String EXTRA_FILES_RES_ID                      = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_FILENAME                          = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID                       = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS                 = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_TITLES_RES_ID                     = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID               = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING              = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_TRACK_TYPES_RES_ID                = "com.acmesoft.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // Preferences
    private static final String PREF_STATUS                            = "STATUS";

    /**
     * Mirrors the stored status. sendErrorBroadcast reads it, so setStatus must run before every
     * error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so the playlist outlives each service instance, since EXPAND and SAVE read it while
     * handling later intents.
     */
    private static Playlist currentPlaylist;

    // Use a volatile variable because one thread writes the variable
    // and another one reads it (inside onDestroy(),
    // executed on the main UI thread).
    private volatile Playlist.PlaylistLoader   loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by CANCEL in onStartCommand, and nothing in this class resets it, so it stays true
     * for the rest of this instance's life.
     */
    private volatile boolean                   cancelled;

    /**
     * Obtained in onCreate; every send method dereferences it without a null check.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1590741064_c502ba63e0_PlaylistManager() {

        // The name handed to IntentService labels its worker thread.
        super("Audioplayer_1590741064_c502ba63e0_PlaylistManager");
    }

    /**
     * A max age of 0 loads the file whatever its age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {

        // Names this service class explicitly, so only it receives the intent; the data Uri is
        // null.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590741064_c502ba63e0_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Stored as a long to match the getLongExtra read in onHandleIntent; an int extra under
        // this key would not be returned, and the one-day default would apply instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a playlist only for a fresh file, with status FRESH. Every other path returns null,
     * with status STALE, NOT_FOUND or ERROR_LOADING, or left at the caller's LOADING when the
     * loader ends cancelled without failing.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

        Playlist ret = null;

        // Stored in the field before loading so onStartCommand and onDestroy, on the main thread,
        // can mark this loader cancelled while it works.
        loader = new Playlist.PlaylistLoader();

        if(loader == null) return ret;

        try {
            // Read before load() runs, so the age is measured from the moment the request started
            // rather than from when loading finished.
            final long currentTimeMillis = System.currentTimeMillis();
            loader.load(this,
                                              filename);
            // A failed load is reported through status rather than an exception; the next check
            // then returns null.
            if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if(loader.isCancelled() ||
                    loader.hasFailed()) {
                // Stop as soon as possible, if cancellation has been requested
                return ret;
            }
            // Otherwise, keep loading
            final long fileAge = currentTimeMillis - loader.timestamp;
            // A max age of 0 or less skips the check. Example: with a max of 86,400,000 and a file
            // modified 90,000,000 ms earlier, the status is STALE, the file is not read and null
            // is returned.
            if((maxAgeMillis > 0L) &&
                            ((fileAge < 0) || (fileAge > maxAgeMillis))) {
                // If the Playlist is older than the maximum age, or its age is less than 0 (the device date has been set backwards), the playlist is stale
                setStatus(PlaylistStatus.STALE);
            }
            else {
                // read() runs only after the age check passes, so a stale file is never read.
                ret = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told only about fresh loads.
                AudioService.onPlaylistLoaded(ret);
            }
        }
        catch(final FileNotFoundException fileNotFoundException) {
            // FileNotFoundException is a subclass of IOException, so this catch must stay first or
            // the code will not compile.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(final IOException ioException) {
            // Any other IOException is printed and reported as ERROR_LOADING; the method still
            // returns null instead of throwing.
            ioException.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return ret;
    }

    /**
     * Reads preferences rather than the instance field, so it works from any component with a
     * Context and after this service has stopped; it gives UNKNOWN until the first setStatus.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {

        PlaylistStatus ret = PlaylistStatus.UNKNOWN;

        // Must use the same preference file name as putStatus, or readers only ever see UNKNOWN.
        final SharedPreferences playlistManagerPrefs = contextWrapper.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
        if(playlistManagerPrefs != null) {
            if (playlistManagerPrefs.contains(PREF_STATUS)) {
                final String statusString = playlistManagerPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name no longer matches a
                // PlaylistStatus constant.
                ret = PlaylistStatus.valueOf(statusString);
            }
        }
        return ret;
    }

    public static String getActionPrefix() {

        // Adds a trailing dot, matching how action and broadcast names are built from
        // ACTION_PREFIX.
        return ACTION_PREFIX + ".";
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE will use without a LOAD;
     * passing null makes those requests end in ERROR_EXPANDING or ERROR_SAVING.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {

        Audioplayer_1590741064_c502ba63e0_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * On valid input the status goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or
     * ERROR_SAVING with an error broadcast; an IOException is not passed on to the caller.
     */
    private void savePlaylist(final Playlist playlist,
                              final String   filename) {

        // Null or empty input fails before a loader is created. The error broadcast carries the
        // filename only when it is non-null.
        if((playlist == null)                                    ||
           (filename == null)                                    ||
           filename.equals("")) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendErrorBroadcast(filename, null);
        }
        else {
            // Stored before the write starts, so isSavingOrExpanding reports true for the whole
            // write.
            setStatus(PlaylistStatus.SAVING);
            // Reusing the loader field means onDestroy leaves this loader alone while status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader == null) return;
            try {
                loader.save(this,
                                                  filename);
                // Set before the broadcast, so a receiver that calls getStatus reads SAVED.
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSavedBroadcast(filename);
            }
            catch(final IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendErrorBroadcast(filename, null);
            }
        }
    }

    /**
     * The field serves in-process readers such as onDestroy and the EXTRA_STATUS of broadcasts,
     * while the preference serves the static helpers; both are written on every call.
     */
    private void setStatus(final PlaylistStatus status) {

        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void sendPlaylistSavedBroadcast(final String filename) {

        final Intent intent = new Intent();
        intent.setAction    (BROADCAST_PLAYLIST_SAVED);
        intent.addCategory  (Intent.CATEGORY_DEFAULT);
        intent.putExtra     (EXTRA_FILENAME, filename);
        // Goes through LocalBroadcastManager, so only receivers registered in this process get it.
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * key is always PREF_STATUS when called from setStatus; the enum is stored by name so
     * getStatus can restore it with valueOf.
     */
    private void putStatus(final String key, final PlaylistStatus value) {

        final SharedPreferences playlistPrefs = getSharedPreferences(ACTION_PREFIX, MODE_PRIVATE);
        if(playlistPrefs != null) {
            final SharedPreferences.Editor editor = playlistPrefs.edit();
            if(editor != null) {
                editor.putString(key, value.name());
                // commit() blocks until the value is written, which is acceptable because
                // setStatus runs on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * The reason carried is whatever setStatus stored last; for example, after
     * setStatus(CANCELLED_LOADING) the intent carries EXTRA_STATUS "CANCELLED_LOADING".
     */
    private void sendErrorBroadcast(final String filename,
                                    final String playlistId) {

        final Intent intent = new Intent();
        intent.setAction    (BROADCAST_ERROR);
        intent.addCategory  (Intent.CATEGORY_DEFAULT);
        intent.putExtra     (EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra (EXTRA_FILENAME,    filename);
        }
        if(playlistId != null) {
            intent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the last playlist set by a successful LOAD, a successful EXPAND or
     * setCurrentPlaylist; null before any of these.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read preferences, not the volatile field, so they work from other components
     * and after the service has stopped.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {

        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too; getStatus is read once, so both comparisons see the same
     * value.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {

        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return ((playlistStatus == PlaylistStatus.LOADING)   ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPANDING counts here too, since an EXPAND with SAVE_AFTER_EXPANDING goes on to savePlaylist
     * within the same request.
     */
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {

        final PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return ((playlistStatus == PlaylistStatus.SAVING) ||
                (playlistStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Every broadcast method uses this, so it must be set before onHandleIntent runs.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread after stopSelf or once the queue is empty; it only marks work
     * cancelled and does not wait for the worker to stop.
     */
    @Override
    public void onDestroy() {

        // If loader or expander variables are referred to objects, cancel their work
        // Cancel loader object, but only if it's not saving
        if((status                   != PlaylistStatus.SAVING) &&
           (loader                   != null)                  &&
           (loader.isPending() ||
            loader.isRunning())) {
            // A running save is never interrupted here; any other pending or running loader is
            // marked CANCELLED directly.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The expander is cancelled whatever the status, unlike the loader.
        if((expander     != null) &&
           (expander.isPending() ||
            expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    // Called on a worker thread.
    @Override
    protected void onHandleIntent(final Intent intent) {

        if(intent != null) {
            // Only the four ACTION_ constants are handled; any other action, and a null intent,
            // leads to no work.
            final String action = intent.getAction();
            if(ACTION_LOAD.equals(action)) {
                // Stored before the filename is checked, so readers see LOADING even for a request
                // that fails at once.
                setStatus(PlaylistStatus.LOADING);
                // A missing extra gives null, which the check below rejects with ERROR_LOADING.
                final String  filename                       = intent.getStringExtra(EXTRA_FILENAME);
                // The one-day default (86,400,000 ms) applies only when the extra is absent.
                // createLoadIntent puts 0, which turns off the staleness check.
                final long    maxAgeMilliSecs                = intent.getLongExtra  (EXTRA_MAX_AGE_MILLISECS,    86400000L);
                Playlist loadedPlaylist;
                if((filename == null)                                    ||
                   filename.equals("")) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // No playlist id known at this time
                    sendErrorBroadcast(filename, null);
                    return;
                }
                // loadPlaylist stores the detailed status; the branches below only decide which
                // broadcast to send.
                loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                // Any of the three cancellation sources gives CANCELLED_LOADING, even when a
                // playlist was read.
                if(cancelled                              ||
                   ((loader != null) && (loader.isCancelled())) ||
                   ((expander != null) && (expander.isCancelled()))) {
                    // Replaces whatever loadPlaylist stored, FRESH included.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    // No playlist id known at this time
                    sendErrorBroadcast(filename, null);
                }
                else if(loadedPlaylist != null) {
                    if(loadedPlaylist != null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction    (BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory  (Intent.CATEGORY_DEFAULT);
                        // currentPlaylist changes only after a successful, uncancelled load.
                        currentPlaylist = loadedPlaylist;
                        localIntent.putExtra           (EXTRA_FILENAME,    filename);
                        // The intent carries only the id; a receiver can fetch the playlist
                        // through getCurrentPlaylist, which already returns it.
                        localIntent.putExtra           (EXTRA_PLAYLIST_ID, loadedPlaylist.id);

                        broadcastManager.sendBroadcast(localIntent);
                    }
                }
                else {
                    final Intent localIntent = new Intent();
                    localIntent.setAction    (BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory  (Intent.CATEGORY_DEFAULT);
                    // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                    // receivers can tell why nothing was loaded.
                    localIntent.putExtra           (EXTRA_STATUS,   status.name());
                    localIntent.putExtra           (EXTRA_FILENAME, filename);

                    broadcastManager.sendBroadcast(localIntent);
                }
            }
            else if(ACTION_EXPAND.equals(action)) {
                // Stored before the null check, so getStatus shows EXPANDING even for a request
                // that fails at once.
                setStatus(PlaylistStatus.EXPANDING);
                final        Playlist playlist         = currentPlaylist;
                // EXPAND relies on an earlier LOAD or setCurrentPlaylist having set
                // currentPlaylist.
                if(playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Neither filename nor playlist id known at this time
                    sendErrorBroadcast(null, null);
                    return;
                }
                // Kept so the error broadcasts below still name the source playlist.
                final String  playlistId               = playlist.id;
                // 0 is never a valid resource id, so a missing extra makes getStringArray throw
                // Resources.NotFoundException.
                final int     filesResId               = intent.getIntExtra (EXTRA_FILES_RES_ID,               0);
                final int     titlesResId              = intent.getIntExtra (EXTRA_TITLES_RES_ID,              0);
                final int     descriptionsResId        = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID,        0);
                final int     trackTypesResId          = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID,         0);
                final String  playlistFilename         = intent.getStringExtra(EXTRA_FILENAME);
                // Saving needs the flag and a non-empty filename. A null filename passes this test
                // and savePlaylist then ends in ERROR_SAVING.
                final boolean savePlaylistAfterExpansion = !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        Playlist expandedPlaylist = null;
                // Checked once, before any resource is read; a CANCEL arriving later is seen
                // through expander.isCancelled() after build().
                if(cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // No filename known at this time
                    sendErrorBroadcast(null, playlist.id);
                    return;
                }
                else {
                    final Resources resources = getResources();
                    if(resources != null) {
                        // Stored in the field before addTracks runs, so a CANCEL on the main
                        // thread can reach this expander mid-run.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if(expander != null) {
                            final String[] files        = resources.getStringArray(filesResId);
                            final String[] titles       = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes   = resources.getStringArray(trackTypesResId);
                            // The expander starts from the current playlist's title, author,
                            // description and artwork.
                            expander.title       = playlist.title;
                            expander.author      = playlist.author;
                            expander.description = playlist.description;
                            expander.artwork     = playlist.artwork;
                            // A null result from build() falls through to ERROR_EXPANDING below.
                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // The expander's cancel flag takes priority over a non-null result, so an
                // expansion finishing as CANCEL arrives is discarded.
                if((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // No filename known at this time
                    sendErrorBroadcast(null, playlistId);
                }
                else if(expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before the broadcast goes out and before
                    // currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if(expandedPlaylist != null) {
                        final Intent localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expandedPlaylist; // Update the current playlist reference
                        localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(localIntent);
                    }
                    if(savePlaylistAfterExpansion) {
                        // The save runs in the same worker call, so status goes EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING.
                        savePlaylist(expandedPlaylist, playlistFilename);
                    }
                }
                else {
                    // Reached when getResources() gives null or build() returns null.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No filename known at this time
                    sendErrorBroadcast(null, playlistId);
                }
            }
            else if(ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again for valid input; a null playlist or empty
                // filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Uses whichever playlist is current when this intent is handled, not when it was
                // sent.
                savePlaylist(currentPlaylist,
                             intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL.equals(action)) {
                // Nothing to do here, cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int    flags,
                              final int    startId) {

        if((intent != null) &&
           ACTION_CANCEL.equals(intent.getAction())) {
            // onStartCommand runs on the main thread, so CANCEL takes effect at once instead of
            // waiting behind queued work. The flag is checked after loading and before expanding.
            cancelled = true;
            if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander  != null) expander.cancel();
            // stopSelf leads to onDestroy, which cancels any loader or expander that is still
            // pending or running.
            stopSelf();
        }
        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
