/*
 * Runs playlist load, expand and save requests one at a time on a background worker. It reports
 * each outcome through local broadcasts and a status name kept in shared preferences. A load reads
 * a playlist file through a loader, rejects it when it is older than the requested age, and keeps
 * the result in a static field. An expand builds a new playlist from four string-array resources
 * on top of that loaded one and can save it, while a save writes the loaded playlist to a file.
 * Cancel requests are caught in onStartCommand on the main thread so they can flag a load or
 * expansion that the worker is still running.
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
 * As an IntentService it queues each start intent and hands them to onHandleIntent one by one, so
 * a load, an expand and a save never run at the same time.
 */
public class Audioplayer_1590749910_b9c84fefa9_PlaylistManager extends IntentService {
    /**
     * Action strings select the branch in onHandleIntent; ACTION_CANCEL is acted on only in
     * onStartCommand.
     */
    private static final String ACTION_LOAD =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.action.CANCEL";
    /**
     * Extra keys shared by request and broadcast intents; EXTRA_FILENAME and EXTRA_PLAYLIST_ID are
     * used both ways, while EXTRA_STATUS appears only in outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.brirenex.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.brirenex.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.brirenex.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.brirenex.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.brirenex.lguagnezoffln.PlaylistManager.extra.STATUS";

    /**
     * Broadcast actions sent through LocalBroadcastManager, so only receivers in this app process
     * get them.
     */
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR =
            "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager.broadcast.ERROR";

    /**
     * Set in onCreate and used by every broadcast method, so no broadcast can be sent before
     * onCreate has run.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
     * setStatus keeps it in step with the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Most recent loader, made by either loadPlaylist or savePlaylist; onDestroy and
     * onStartCommand flag it CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel request in onStartCommand and checked by the load and expand branches.
     */
    private volatile boolean cancelled;
    /**
     * Static so the playlist outlives this service instance; it is set after a successful load or
     * expansion and read by the expand and save actions.
     */
    private static Playlist loadedPlaylist;

    /**
     * Preferences file whose single key PREF_STATUS holds the name of the last PlaylistStatus set.
     */
    private static final String PREFS_NAME = "com.brirenex.lguagnezoffln.Audioplayer_1590749910_b9c84fefa9.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Builds an intent for action ACTION_LOAD with no age limit on the loaded playlist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The explicit component routes the intent to this service; the 0L max age overrides the
        // one-day default that onHandleIntent uses when the extra is absent.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1590749910_b9c84fefa9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1590749910_b9c84fefa9_PlaylistManager() {
        super("Audioplayer_1590749910_b9c84fefa9_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here because the service has no usable Context until onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            // Only a pending or running loader is flagged as CANCELLED. A finished one is left as
            // it is.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // An expander is cancelled whatever the status, including while a save after expanding is
        // running.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle action Load in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns null for a cancelled, failed, stale, missing or unreadable file. A cancelled
        // loader sets no status here; a failed one sets ERROR_LOADING.
        Playlist tempPlaylist = null;
        // Stored in the field before loading so a cancel arriving on the main thread can reach
        // this loader.
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // Time is taken before loading, so a slow load does not add to the measured age.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    // Nothing is read from a cancelled or failed loader
                } else {
                    // Example: a maxAge of 86,400,000 (one day) and a timestamp one hour before
                    // currentTime give 3,600,000, which passes. A timestamp later than currentTime
                    // gives a negative age, which is STALE unless maxAge is 0 or less.
                    long playlistAge = currentTime - playlistFile.timestamp;
                    if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
                        tempPlaylist = playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The audio service is told before onHandleIntent broadcasts
                        // PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(tempPlaylist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException nf) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
                // can tell the two apart.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return tempPlaylist;
    }

    /**
     * Handle action Save in the provided background thread with the provided
     * parameters.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null or empty filename, or an IOException all fall through to
        // ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set here as well because the save-after-expanding path reaches this method
            // without going through ACTION_SAVE.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) return;
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Returning here skips the error status and error broadcast below.
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename goes into the error broadcast only when it is non-null.
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously on the worker thread, so getStatus sees the new value once this
     * returns; setStatus is the only caller and always passes PREF_STATUS.
     */
    private void persistStatus(String id, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor preferencesEditor = sharedPref.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString(id, status.name());
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Preference file name followed by a dot.
     */
    public static String getPrefix() {
        return PREFS_NAME + ".";
    }
    /**
     * Reads the status written by setStatus and returns UNKNOWN when none is stored; a stored name
     * that matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    /**
     * These checks read preferences, not the instance field, so callers need no reference to the
     * running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Every status change goes through here so the field and the stored copy stay equal;
     * broadcastError reads the field, so it must be called after this.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        persistStatus(PREF_STATUS, value);
    }

    /**
     * Notifies that the playlist was saved to the given file.
     * @param filename the name of the saved file
     */
    private void broadcastPlaylistSaved(String filename) {
        // Sent with only the filename; the playlist id is not included.
        Intent intent1 = new Intent();
        intent1.setAction(BROADCAST_PLAYLIST_SAVED);
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        intent1.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent1);
    }

    /**
     * Accessors for the static playlist shared with other components.
     */
    static Playlist getLoadedPlaylist() { return loadedPlaylist; }

    static void setLoadedPlaylist(Playlist p) { loadedPlaylist = p; }

    /**
     * Runs on the IntentService worker thread; once a branch returns or finishes, the next queued
     * intent starts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intent can be NULL when Service is restarted by system
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so pollers see progress even for
                // requests rejected right after.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra defaults to 86,400,000 ms (24 × 3600 × 1000), one day;
                // createLoadIntent always sends 0 instead.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist tempPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading and overrides any status loadPlaylist
                    // set; for example, a cancelled request whose file was STALE is reported as
                    // CANCELLED_LOADING.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (tempPlaylist != null) {
                        // Notify Playlist Loaded (playlist status is FRESH)
                        if (tempPlaylist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_LOADED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers that call getLoadedPlaylist
                            // see the new playlist.
                            loadedPlaylist = tempPlaylist;
                            intent1.putExtra(EXTRA_FILENAME, filename);
                            intent1.putExtra(EXTRA_PLAYLIST_ID, tempPlaylist.id);
                            broadcastManager.sendBroadcast(intent1);
                        }
                    } else {
                        // Notify Playlist Not Loaded, just the request information AND current status
                        Intent intent1 = new Intent();
                        intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);

                        // Receivers tell STALE, NOT_FOUND and ERROR_LOADING apart by this name.
                        intent1.putExtra(EXTRA_STATUS, status.name());
                        intent1.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(intent1);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion works on the playlist left by a previous load or expansion.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getLoadedPlaylist();
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // The expanded playlist is only saved when requested
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving; a null one does not, and savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before this point stops the expansion before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (playlist != null) {
                        Resources appResources = getResources();
                        if (appResources != null) {
                            // Assigned to the field before building so a cancel from the main
                            // thread can reach it.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                String[] files = appResources.getStringArray(filesResId);
                                String[] titles = appResources.getStringArray(titlesResId);
                                String[] descriptions = appResources.getStringArray(descriptionsResId);
                                String[] trackTypes = appResources.getStringArray(trackTypesResId);

                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked after build, so a cancel during addTracks reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the loaded one, so a later
                            // ACTION_SAVE writes the expanded version.
                            loadedPlaylist = expandedPlaylist;
                            intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(intent1);
                        }

                        // Save after expanding
                        if (saveAfterExpanding) {
                            // Runs on the same worker before the next queued intent, so SAVING and
                            // then SAVED or ERROR_SAVING follow EXPANDED.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No loaded playlist exists, so there is nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each start request arrives, before its intent is queued, so a
     * cancel can reach a load or expansion the worker is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistFile != null) {
                // The loader is flagged through its state field, while the expander is stopped
                // through cancel().
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            // stopSelf asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }
        // The cancel intent is still passed to super and queued, and onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcast error messages.
     */
    private void broadcastError(String filename, String playlistId) {
        // The status comes from the field, so it reports whatever setStatus last stored; the
        // filename and playlist id are added only when given.
        Intent intent1 = new Intent();
        intent1.setAction(BROADCAST_ERROR);
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        intent1.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent1.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent1.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent1);
    }

}
