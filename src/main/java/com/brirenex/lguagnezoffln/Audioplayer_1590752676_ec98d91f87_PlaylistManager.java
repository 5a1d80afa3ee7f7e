/*
 * Runs playlist loading, expanding and saving as queued background work on an Android
 * IntentService and reports each outcome through local broadcasts. Every step first records a
 * status through setStatus, which also writes it to shared preferences, so other components can
 * poll it with readStatus and the is… helpers without holding this service. LOAD reads a saved
 * file and keeps it only if it is young enough. EXPAND builds a new playlist from the current one
 * plus four string-array resources and can then save it, and SAVE writes the current playlist. The
 * current playlist sits in a static field that these paths share. A CANCEL intent is acted on as
 * soon as it arrives in onStartCommand, and the worker thread checks for it after loading or
 * building.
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

public class Audioplayer_1590752676_ec98d91f87_PlaylistManager extends IntentService {

    /**
     * Name of the preferences file that holds the single status entry; storeStatus writes it and
     * the static readStatus reads it, so both must use this same name.
     */
    private static final String PREFS_NAME = "com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager";


    private static final String PREFS_STATUS = "STATUS";
    /**
     * The loader, expander, status and cancelled fields are written on the main thread by
     * onStartCommand and onDestroy and read on the worker thread, and volatile makes those writes
     * visible across the two threads.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last stored status, which broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast put into their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and only ever set to true, so any later LOAD in the same service
     * instance counts as cancelled and any later EXPAND stops early.
     */
    private volatile boolean cancelled;
    /**
     * Assigned in onCreate and used for every broadcast, which stays inside the app process.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives any one service instance; LOAD and EXPAND replace it on success,
     * while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;


    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1590752676_ec98d91f87_PlaylistManager() {
        super(Audioplayer_1590752676_ec98d91f87_PlaylistManager.class.getSimpleName());
    }

    /**
     * The intent does nothing until it is given to startService; its max age of 0 makes
     * loadPlaylist accept a saved playlist of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent result = new Intent("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1590752676_ec98d91f87_PlaylistManager.class);
        result.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
        result.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return result;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed. Cancel
     * during open leaves the status unchanged here; failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
        Playlist result = null;
        final Audioplayer_1590752676_ec98d91f87_PlaylistManager manager = Audioplayer_1590752676_ec98d91f87_PlaylistManager.this;
        // A new loader is stored in the field for each load so that onStartCommand and onDestroy
        // can mark this load cancelled.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            PlaylistStatus newStatus;
            try {
                // The time is taken before the file is read, so the age is measured from the start
                // of the request.
                long currentTimeMillisecs = System.currentTimeMillis();
                loader.load(manager, filename);
                // After a failure, the age check below is skipped and ERROR_LOADING is the status
                // that onHandleIntent reports.
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if ((!loader.isCancelled()) && (!loader.hasFailed())) {
                    // Example: with a max age of 86,400,000 and a file saved 90,000,000 ms ago,
                    // the age exceeds the limit and the result is STALE; a timestamp later than
                    // now gives a negative age, which is also STALE unless the max age is 0 or
                    // less.
                    long ageInMillisecs = currentTimeMillisecs - loader.timestamp;
                    // A non-positive maximum age accepts a saved playlist of any age
                    if ((maxAgeInMillisecs <= 0L)
                            || ((ageInMillisecs >= 0L) && (ageInMillisecs <= maxAgeInMillisecs))) {
                        // The content is read only after the age check passes, and FRESH is stored
                        // before AudioService is told about the new playlist.
                        result = loader.read(manager);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        newStatus = PlaylistStatus.STALE;
                        setStatus(newStatus);
                    }
                }
            } catch(FileNotFoundException e) {
                newStatus = PlaylistStatus.NOT_FOUND;
                setStatus(newStatus);
            } catch(IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(newStatus);
            }
        }
        return result;
    }

    /**
     * Returns UNKNOWN when no entry has been stored. valueOf throws IllegalArgumentException if
     * the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if ((settings != null) && (settings.contains(PREFS_STATUS))) {
            String value = settings.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(value);
        }
        return result;
    }

    /**
     * Both the action names and the broadcast action names handled here begin with this prefix.
     */
    public static String getActionPrefix() {
        return "com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.";
    }

    /**
     * Sets the shared playlist that SAVE and EXPAND read next; the field is static and the
     * assignment is not synchronized.
     */
    static void setCurrentPlaylist(final Playlist value) {
        currentPlaylist = value;
    }

    /**
     * A null playlist, or a null or empty filename, skips writing and goes straight to
     * ERROR_SAVING with an error broadcast. An IOException takes the same path, and success stores
     * SAVED and then broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean error = (playlist == null) || (filename == null) || ("".equals(filename));
        if (!error) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field; onDestroy leaves the loader alone while the status is
            // SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch(IOException e) {
                    error = true;
                    e.printStackTrace();
                }
            }
        }
        // setStatus runs first so that broadcastError, which reads status, reports ERROR_SAVING.
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, which keeps the field and the stored preference the
     * same.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        storeStatus(PREFS_STATUS, value);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously on the worker thread, so the value is stored before any
     * broadcast that follows; apply would return before the write finished.
     */
    private void storeStatus(final String statusName, final PlaylistStatus value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(statusName, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers set the status first; the filename and playlist ID extras
     * are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String relatedPlaylistId) {
        Intent intent = new Intent();
        intent.setAction("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
        }
        if (relatedPlaylistId != null) {
            intent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", relatedPlaylistId);
        }
        broadcaster.sendBroadcast(intent);
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Each of these helpers reads the preference again on every call instead of using a cached
     * value.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // IntentService calls onCreate before any intent reaches onHandleIntent, so the
        // broadcaster exists for every broadcast there.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is marked cancelled only when no save is under way, and only while it is
        // running or pending.
        if ((status != PlaylistStatus.SAVING) && (loader != null)
                && ((loader.isRunning()) || (loader.isPending()))) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
            expander.cancel();
        }
        // The cancel marks are set before super.onDestroy shuts the worker down.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so a request without a
                // filename still passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME");
                // When the extra is missing, the default is 86,400,000 ms, one day;
                // createLoadIntent always sets it to 0.
                long maxAgeInMillisecs = intent.getLongExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                boolean error = (filename == null) || ("".equals(filename));
                if (!error) {
                    Playlist playlist = null;
                    playlist = loadPlaylist(filename, maxAgeInMillisecs);
                    // A CANCEL can arrive on the main thread at any point during the load, so all
                    // three marks are checked afterwards, and a cancellation counts as an error
                    // even when a playlist was read.
                    boolean loadCancelled = (cancelled)
                            || ((loader != null) && (loader.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()));
                    error = (playlist == null) || loadCancelled;
                    if (!error) {
                        Intent userIntent = new Intent();
                        userIntent.setAction("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        userIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is replaced only on success and before the
                        // broadcast, so receivers that call getCurrentPlaylist see the new one.
                        currentPlaylist = playlist;
                        userIntent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
                        userIntent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        broadcaster.sendBroadcast(userIntent);
                    } else if (loadCancelled) {
                        // Overwrites whatever status loadPlaylist left with CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        Intent userIntent = new Intent();
                        userIntent.setAction("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        userIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        userIntent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.STATUS", status.name());
                        userIntent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME", filename);
                        broadcaster.sendBroadcast(userIntent);
                    }
                } else {
                    // Reached when the filename is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                boolean error = false;
                // Takes a snapshot of the static field so that a change made during the build does
                // not affect this run.
                Playlist sourcePlaylist = currentPlaylist;
                String relatedPlaylistId = null;
                if (sourcePlaylist != null) {
                    relatedPlaylistId = sourcePlaylist.id;
                    // Each ID defaults to 0 when its extra is absent, and getStringArray throws
                    // Resources.NotFoundException for 0, so the caller must supply all four.
                    int filesResId = intent.getIntExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME");
                    // Example: an empty filename turns saving off; a null filename with the flag
                    // set still passes this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel seen before the build begins returns at once after storing
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        error = true;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field so that a CANCEL arriving during addTracks or
                            // build can reach it.
                            expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
                                    sourcePlaylist.title);
                            if (expander != null) {
                                String[] locationStrings = r.getStringArray(filesResId);
                                String[] titleStrings = r.getStringArray(titlesResId);
                                String[] descriptionStrings = r.getStringArray(descriptionsResId);
                                String[] trackTypeStrings = r.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander p = expander.addTracks(locationStrings, titleStrings,
                                        descriptionStrings, trackTypeStrings);
                                playlist = p.build();
                            }
                        }
                    }
                    // A playlist built while a cancel arrived is thrown away here.
                    error = (expander != null) && (expander.isCancelled());
                    if (!error) {
                        if (playlist != null) {
                            // The order is: store EXPANDED, notify AudioService, replace the
                            // shared playlist and broadcast, then save if asked, which moves the
                            // status on to SAVING and then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);
                            if (playlist != null) {
                                Intent userIntent = new Intent();
                                userIntent.setAction("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                userIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                userIntent.putExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                broadcaster.sendBroadcast(userIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            error = true;
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, relatedPlaylistId);
                        }
                    } else {
                        error = true;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, relatedPlaylistId);
                    }
                } else {
                    error = true;
                    // There is no current playlist to expand, so the error broadcast carries a
                    // null playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, relatedPlaylistId);
                }
            } else if ("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.examplestudio.lguagnezoffln.PlaylistManager.extra.FILENAME");
                // When no playlist has been loaded or set, this is null and savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        boolean isCancel = ((intent != null)
                && ("com.examplestudio.lguagnezoffln.Audioplayer_1590752676_ec98d91f87.PlaylistManager.action.CANCEL".equals(intent.getAction())));
        // A cancel request stops the running work at once instead of waiting in the queue
        if (isCancel) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL intent still goes to super and is queued like any other, but onHandleIntent
        // ignores its action.
        return super.onStartCommand(intent, flags, startId);
    }

}
